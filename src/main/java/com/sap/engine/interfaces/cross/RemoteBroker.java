package com.sap.engine.interfaces.cross;

/**
 * A connection to the object broker of a remote instance.
 */
public interface RemoteBroker {
}
