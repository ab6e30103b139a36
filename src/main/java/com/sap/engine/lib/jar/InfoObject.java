package com.sap.engine.lib.jar;

/**
 * An entry of an archive as the deploy tools list it.
 */
public class InfoObject {
}
