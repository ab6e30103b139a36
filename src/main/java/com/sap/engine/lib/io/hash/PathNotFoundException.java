package com.sap.engine.lib.io.hash;

/**
 * Thrown when a '/'-separated path names no folder of an index.
 */
public class PathNotFoundException extends Exception {

	/**
	 * The path is the message, so the report shows which folder was missing.
	 */
	public PathNotFoundException(String path) {
		super(path);
	}

}
