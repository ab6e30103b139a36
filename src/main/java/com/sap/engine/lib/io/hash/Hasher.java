package com.sap.engine.lib.io.hash;

/**
 * A message digest fed byte by byte or in blocks.
 */
public interface Hasher {

}
