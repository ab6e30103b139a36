package com.sap.engine.lib.io.hash;

import java.io.IOException;

/**
 * A source of the entries of one folder: it hands each of them to an Index.
 */
public interface InDepthIterator {

	/**
	 * Adds each entry of this iterator to the target index.
	 */
	public void addEntries(Index targetIndex) throws IOException;

	/**
	 * The name of the folder that this iterator lists.
	 */
	public String getName();

}
