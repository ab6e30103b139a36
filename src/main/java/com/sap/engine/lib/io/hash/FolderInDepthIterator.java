package com.sap.engine.lib.io.hash;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * Class that implements the FilteredInDepthIterator interface in order to provide
 * a source for the entries of the target folder.
 *
 */
public class FolderInDepthIterator implements FilteredInDepthIterator {

	/**
	 * The name of the folder (that is the file name of the folder)
	 */
	final String name;
	/**
	 * The entries of the folder
	 */
	File[] entries = null;
	/**
	 * The filter of this iterator.
	 */
	transient FilenameFilter filter;

	/**
	 * Creates new instance of this class with a target folder.
	 *
	 * @param folder the folder whose content this iterator provides.
	 *
	 * @throws IOException if the folder does not exist or is not a directory.
	 */
	public FolderInDepthIterator(File folder) throws IOException {
		// No filter: every entry of the folder is listed.
		this(folder, null);
	}

	/**
	 * Creates new instance of this class with a target folder and a filter.
	 *
	 * @param folder the folder whose content this iterator provides.
	 * @param filter a filter for the folder's content. Only the 'files' that
	 *  pass the filter are provided by this iterator.<br>
	 *  <br>
	 *  Please note that the argument may be
	 *  null, which tells that no filter should be used.
	 *
	 * @throws IOException if the folder does not exist or is not a directory.
	 */
	protected FolderInDepthIterator(File folder, FilenameFilter filter) throws IOException {
		// The name is taken before init, so it is set even though init may throw for a missing
		// folder.
		name = folder.getName();
		this.filter = filter;
		// The listing is read once, here; files added to or removed from the folder later are not
		// seen by addEntries.
		init(folder, filter);
	}//end of constructor

	/**
	 * Initializes the InDepthIterator with the content of the target folder.
	 *
	 *@param targetFolder the folder that this iterator should traverse.
	 *<br>
	 *The argument should never be null.
	 *
	 * @param filter the filter of all the files found in the target folder.<br>
	 *  <br>
	 *  Please note that the argument may be
	 *  null, which tells that no filter should be used.
	 *
	 * @throws IOException if the folder does not exist, is not a directory or cannot be listed.
	 */
	private void init(File targetFolder, FilenameFilter filter) throws IOException {
		// A plain file fails the isDirectory check and gets the same "does not exists" IOException
		// as a missing path.
		if (targetFolder.exists() && targetFolder.isDirectory()) {
			if (filter != null) {
				// Only entries accepted by the filter are kept, so addEntries never sees the
				// rejected ones.
				entries = targetFolder.listFiles(filter);
			} else {
				entries = targetFolder.listFiles();
			}//end of if filter not null
			if (entries == null) {
				throw new IOException("Folder [" + targetFolder.getName() + "] cannot be listed.");
			}
		} else {
			throw new IOException("Folder [" + targetFolder.getName() + "] does not exists.");
		}//end of if/else target folder exists
	}//end of init

	/**
	 * Adds each entry of this iterator to the target Index:
	 * files are added with addFile(File, false), all other entries
	 * with addFolder(File).
	 *
	 * @param targetIndex the target index for the iterator.
	 *
	 * @throws IOException if anything goes wrong.
	 */
	public void addEntries(Index targetIndex) throws IOException {
		// Entries are visited in the order listFiles returned them.
		for (int i = 0; i < entries.length; i++) {
			File work = entries[i];
			// Anything that is not a regular file, directories included, goes to addFolder.
			if (work.isFile()) {
				// Passing false for replace means an entry already in the index under the same
				// name is not overwritten.
				targetIndex.addFile(work, false);
			} else {
				targetIndex.addFolder(work);
			}//end of if/else is file
		}//end of iterating work folders
	}

	/**
	 * Retrieves the used filter of the InDepthIterator Object.
	 * Please note that the returned value may be
	 * null, which tells that no filter has been used.
	 *
	 * @return the used filter of this InDepthIterator.
	 */
	public FilenameFilter getFilter() {
		return filter;
	}

	/**
	 * Retrieves the name of the object.
	 *
	 * @return the 'file name' of this object.
	 */
	public String getName() {
		return name;
	}

}//end of FolderInDepthIterator class
