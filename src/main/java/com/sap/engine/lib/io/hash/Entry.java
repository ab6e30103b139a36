package com.sap.engine.lib.io.hash;

/**
 * What a file entry and an index share: a name, an MD5 hash and a byte[] form from which the entry
 * can be added to another index.
 */
public interface Entry {

	public String getName();

	public byte[] getHash();

	/**
	 * The form that FileEntry.parse reads back, with the type byte first.
	 */
	public byte[] getBytes();

}
