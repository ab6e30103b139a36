package com.sap.engine.lib.io.hash;

/**
 * Thrown when bytes are not the byte[] form of an entry.
 */
public class CorruptedHashException extends Exception {

	/**
	 * FileEntry.parse also wraps IOExceptions, such as data that ends early, in this exception
	 * with their text.
	 */
	public CorruptedHashException(String message) {
		super(message);
	}

}
