/*
 * Declares a folder-like entry that holds file entries and nested Index folders, with counts,
 * comparison against another Index, and operations to add or delete files and folders, either
 * directly or at a path. Content can come as raw bytes, a File, a named InputStream or an
 * InDepthIterator; FolderInDepthIterator.addEntries fills an Index by calling addFile(File, false)
 * for plain files and addFolder(File) for every other entry.
 */
package com.sap.engine.lib.io.hash;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Defines some extension methods for the Entry interface.
 *
 */
public interface Index extends Entry {

	public int getFilesCount();

	public int getFoldersCount();

	public FolderCompareResult compare(Index widget, boolean binaryCompare);

	public Entry[] getFiles();

	/**
	 * Nested folders are themselves Index objects, so the same operations apply at every level of
	 * the tree.
	 */
	public Index[] getFolders();

	public boolean addFile(byte[] file, boolean replace) throws CorruptedHashException;

	public boolean addFile(File f, boolean replace) throws IOException;

	public boolean addFile(String name, InputStream file, boolean replace) throws IOException;

	/**
	 * The path variants can throw PathNotFoundException, and the byte[] variants report
	 * CorruptedHashException instead of IOException.
	 */
	public boolean addFileTo(String path, byte[] file, boolean exportall, boolean replace) throws CorruptedHashException, PathNotFoundException;

	public boolean addFileTo(String path, File f, boolean exportall, boolean replace) throws IOException, PathNotFoundException;

	public boolean addFileTo(String path, String name, InputStream read, boolean exportall, boolean replace) throws IOException, PathNotFoundException;

	public boolean deleteFile(String name) throws PathNotFoundException;

	public boolean deleteFileFrom(String path, String name) throws PathNotFoundException;

	public boolean addFolder(byte[] content) throws CorruptedHashException;

	public boolean addFolder(File f) throws IOException;

	public boolean addFolder(InDepthIterator iterator) throws IOException;

	public boolean addFolderTo(String path, InDepthIterator iterator, boolean exportall) throws IOException, PathNotFoundException;

	public boolean addFolderTo(String path, byte[] content, boolean exportall) throws CorruptedHashException, PathNotFoundException;

	public boolean addFolderTo(String path, File f, boolean exportall) throws IOException, PathNotFoundException;

	public boolean addEmptyFolder(String name);

	public boolean addEmptyFolderTo(String path, String name, boolean exportall) throws PathNotFoundException;

	public boolean ensurePath(String path, boolean exportall) throws PathNotFoundException;

	public boolean deleteFolder(String name) throws PathNotFoundException;

	public boolean deleteFolderFrom(String path, String name) throws PathNotFoundException;

	public void deleteAll(boolean deleteExported);

}
