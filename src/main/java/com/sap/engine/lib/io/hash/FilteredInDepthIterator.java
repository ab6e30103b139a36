package com.sap.engine.lib.io.hash;

import java.io.FilenameFilter;

/**
 * Extension of the InDepthIterator interface. Allows the users of the
 * Iterator to retrieve the filter used by the iterator.<br>
 * <br>
 * For additional information, see the JavaDoc of the InDepthIterator interface.
 *
 */
public interface FilteredInDepthIterator extends InDepthIterator {

	/**
	 * Retrieves the used filter of the InDepthIterator Object.
	 * Please note that the returned value may be
	 * null, which tells that no filter has been used.
	 *
	 * @return the used filter of this InDepthIterator.
	 */
	public FilenameFilter getFilter();

}
