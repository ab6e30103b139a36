/*
 * Keeps a tree of file hashes that can be built from disk, from streams or from the byte[] form of
 * entries, written back to that form, and compared with another tree. Changes go through putFile,
 * putFolder or the iterator-driven addFolder, and each of these reports whether the tree really
 * changed by comparing byte[] forms. Paths are '/'-separated and resolved from this index by
 * getFolder, which the ...To methods call before acting on the folder found.
 */
package com.sap.engine.lib.io.hash;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * The index of a folder: its files, hashed with MD5, and its sub-folders, each an index of its own,
 * both by name. The hash of an index is the MD5 of its entries' names and hashes.
 */
public class FolderIndex implements Index {

	private String name;
	private boolean exported;
	/**
	 * Both maps are keyed by entry name, and their sorted order makes getHash, getBytes and
	 * compare independent of the order in which entries were added.
	 */
	private TreeMap files = new TreeMap();
	private TreeMap folders = new TreeMap();

	public FolderIndex(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The index's own name and every exported flag stay out of the hash, so two indexes that
	 * differ only there hash alike; names are turned into bytes in the platform's default charset.
	 */
	public byte[] getHash() {
		MD5Hash md5 = new MD5Hash();
		Iterator it = files.values().iterator();
		while (it.hasNext()) {
			FileEntry file = (FileEntry) it.next();
			md5.updateHash(file.name.getBytes());
			md5.updateHash(file.hash);
		}
		it = folders.values().iterator();
		while (it.hasNext()) {
			FolderIndex folder = (FolderIndex) it.next();
			md5.updateHash(folder.name.getBytes());
			// Each sub-folder's hash is computed anew on every call, so the cost grows with the
			// whole subtree.
			md5.updateHash(folder.getHash());
		}
		return md5.getHash();
	}

	/**
	 * The byte[] form: the type, the exported flag, the name, then the files and the folders, each
	 * in its own form after their count.
	 */
	public byte[] getBytes() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			write(new DataOutputStream(bytes));
		} catch (IOException e) {
			throw new IllegalStateException(e.toString());
		}
		return bytes.toByteArray();
	}

	/**
	 * Files come before folders, each group preceded by its count; read expects exactly this
	 * order.
	 */
	private void write(DataOutputStream out) throws IOException {
		out.writeByte(FileEntry.FOLDER_TYPE);
		out.writeBoolean(exported);
		out.writeUTF(name);
		out.writeInt(files.size());
		Iterator it = files.values().iterator();
		while (it.hasNext()) {
			((FileEntry) it.next()).write(out);
		}
		out.writeInt(folders.size());
		it = folders.values().iterator();
		while (it.hasNext()) {
			((FolderIndex) it.next()).write(out);
		}
	}

	/**
	 * Called after the leading type byte has been consumed, by FileEntry.parse for the outermost
	 * folder and by the loops here for nested ones. A later entry whose name repeats an earlier
	 * one replaces it, and a negative count reads no entries.
	 */
	static FolderIndex read(DataInputStream in) throws IOException, CorruptedHashException {
		FolderIndex index = new FolderIndex(null);
		index.exported = in.readBoolean();
		index.name = in.readUTF();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			if (in.readByte() != FileEntry.FILE_TYPE) {
				throw new CorruptedHashException("File entry expected.");
			}
			FileEntry file = FileEntry.read(in);
			index.files.put(file.name, file);
		}
		count = in.readInt();
		for (int i = 0; i < count; i++) {
			if (in.readByte() != FileEntry.FOLDER_TYPE) {
				throw new CorruptedHashException("Folder entry expected.");
			}
			FolderIndex folder = read(in);
			index.folders.put(folder.name, folder);
		}
		return index;
	}

	public int getFilesCount() {
		return files.size();
	}

	public int getFoldersCount() {
		return folders.size();
	}

	public Entry[] getFiles() {
		return (Entry[]) files.values().toArray(new Entry[files.size()]);
	}

	public Index[] getFolders() {
		return (Index[]) folders.values().toArray(new Index[folders.size()]);
	}

	/**
	 * The argument must be a FolderIndex, since it is cast to one; the two indexes' own names are
	 * not compared.
	 */
	public FolderCompareResult compare(Index widget, boolean binaryCompare) {
		FolderCompareResult result = new FolderCompareResult();
		compare(this, (FolderIndex) widget, binaryCompare, "", result);
		return result;
	}

	/**
	 * Paths carry the prefix of the enclosing folders, e.g. x.txt inside folder a is reported as
	 * a/x.txt. A folder on one side only is reported by its path alone, without its contents. A
	 * file and a folder of the same name are never matched, as they live in separate maps.
	 */
	private static void compare(FolderIndex first, FolderIndex second, boolean binaryCompare, String prefix, FolderCompareResult result) {
		Iterator it = first.files.values().iterator();
		while (it.hasNext()) {
			FileEntry file = (FileEntry) it.next();
			FileEntry other = (FileEntry) second.files.get(file.name);
			if (other == null) {
				result.onlyInFirst.add(prefix + file.name);
			} else if (!file.sameAs(other, binaryCompare)) {
				result.different.add(prefix + file.name);
			}
		}
		it = second.files.keySet().iterator();
		while (it.hasNext()) {
			String fileName = (String) it.next();
			if (!first.files.containsKey(fileName)) {
				result.onlyInSecond.add(prefix + fileName);
			}
		}
		it = first.folders.values().iterator();
		while (it.hasNext()) {
			FolderIndex folder = (FolderIndex) it.next();
			FolderIndex other = (FolderIndex) second.folders.get(folder.name);
			if (other == null) {
				result.onlyInFirst.add(prefix + folder.name);
			} else {
				compare(folder, other, binaryCompare, prefix + folder.name + "/", result);
			}
		}
		it = second.folders.keySet().iterator();
		while (it.hasNext()) {
			String folderName = (String) it.next();
			if (!first.folders.containsKey(folderName)) {
				result.onlyInSecond.add(prefix + folderName);
			}
		}
	}

	/**
	 * Puts the entry unless one of its name stands and replace is false; true when the index
	 * changed.
	 */
	private boolean putFile(FileEntry entry, boolean replace) {
		FileEntry old = (FileEntry) files.get(entry.name);
		// The byte[] form includes the exported flag, so with replace true an entry with the same
		// hash but another flag still counts as a change.
		if (old != null && (!replace || Arrays.equals(old.getBytes(), entry.getBytes()))) {
			return false;
		}
		files.put(entry.name, entry);
		return true;
	}

	public boolean addFile(byte[] file, boolean replace) throws CorruptedHashException {
		return putFile((FileEntry) FileEntry.parse(file, FileEntry.FILE_TYPE), replace);
	}

	public boolean addFile(File f, boolean replace) throws IOException {
		return putFile(new FileEntry(f), replace);
	}

	public boolean addFile(String name, InputStream file, boolean replace) throws IOException {
		return putFile(new FileEntry(name, file), replace);
	}

	/**
	 * The folder at a '/'-separated path below this index; an empty path is this index.
	 */
	private FolderIndex getFolder(String path) throws PathNotFoundException {
		FolderIndex current = this;
		// StringTokenizer skips empty tokens, so "a//b/" and "/a/b" resolve like "a/b".
		StringTokenizer names = new StringTokenizer(path, "/");
		while (names.hasMoreTokens()) {
			current = (FolderIndex) current.folders.get(names.nextToken());
			if (current == null) {
				throw new PathNotFoundException(path);
			}
		}
		return current;
	}

	public boolean addFileTo(String path, byte[] file, boolean exportall, boolean replace) throws CorruptedHashException, PathNotFoundException {
		FileEntry entry = (FileEntry) FileEntry.parse(file, FileEntry.FILE_TYPE);
		// The parsed form keeps its own exported flag, which exportall can set but never clear,
		// whereas the other two addFileTo overloads overwrite it.
		entry.exported |= exportall;
		return getFolder(path).putFile(entry, replace);
	}

	public boolean addFileTo(String path, File f, boolean exportall, boolean replace) throws IOException, PathNotFoundException {
		FolderIndex folder = getFolder(path);
		FileEntry entry = new FileEntry(f);
		entry.exported = exportall;
		return folder.putFile(entry, replace);
	}

	public boolean addFileTo(String path, String name, InputStream read, boolean exportall, boolean replace) throws IOException, PathNotFoundException {
		FolderIndex folder = getFolder(path);
		FileEntry entry = new FileEntry(name, read);
		entry.exported = exportall;
		return folder.putFile(entry, replace);
	}

	/**
	 * Acts on this index only; the name is not split on '/'.
	 */
	public boolean deleteFile(String name) throws PathNotFoundException {
		return files.remove(name) != null;
	}

	public boolean deleteFileFrom(String path, String name) throws PathNotFoundException {
		return getFolder(path).deleteFile(name);
	}

	/**
	 * Puts the parsed folder in place of any folder of its name; true unless an equal one stood
	 * there.
	 */
	public boolean addFolder(byte[] content) throws CorruptedHashException {
		return putFolder((FolderIndex) FileEntry.parse(content, FileEntry.FOLDER_TYPE));
	}

	private boolean putFolder(FolderIndex folder) {
		// The new folder always takes the place of the old one, even when they are equal; only the
		// return value tells the two cases apart.
		FolderIndex old = (FolderIndex) folders.put(folder.name, folder);
		return old == null || !Arrays.equals(old.getBytes(), folder.getBytes());
	}

	public boolean addFolder(File f) throws IOException {
		return addFolder(new FolderInDepthIterator(f));
	}

	/**
	 * Adds the iterator's entries to the folder of its name, which is created when missing.
	 */
	public boolean addFolder(InDepthIterator iterator) throws IOException {
		return addFolder(iterator, false);
	}

	/**
	 * Unlike the byte[] overloads, an existing folder of the iterator's name is merged into rather
	 * than replaced. The form taken before adding is compared with the one after, so the result is
	 * true when the folder was created or anything in it changed, export flags included.
	 */
	private boolean addFolder(InDepthIterator iterator, boolean exportall) throws IOException {
		boolean created = addEmptyFolder(iterator.getName());
		FolderIndex folder = (FolderIndex) folders.get(iterator.getName());
		byte[] before = folder.getBytes();
		iterator.addEntries(folder);
		if (exportall) {
			folder.export();
		}
		return created || !Arrays.equals(before, folder.getBytes());
	}

	/**
	 * Marks this folder and everything below it as exported.
	 */
	private void export() {
		exported = true;
		Iterator it = files.values().iterator();
		while (it.hasNext()) {
			((FileEntry) it.next()).exported = true;
		}
		it = folders.values().iterator();
		while (it.hasNext()) {
			((FolderIndex) it.next()).export();
		}
	}

	public boolean addFolderTo(String path, InDepthIterator iterator, boolean exportall) throws IOException, PathNotFoundException {
		return getFolder(path).addFolder(iterator, exportall);
	}

	public boolean addFolderTo(String path, byte[] content, boolean exportall) throws CorruptedHashException, PathNotFoundException {
		FolderIndex target = getFolder(path);
		FolderIndex folder = (FolderIndex) FileEntry.parse(content, FileEntry.FOLDER_TYPE);
		// Marking happens before the put so that the comparison in putFolder sees the flags.
		if (exportall) {
			folder.export();
		}
		return target.putFolder(folder);
	}

	public boolean addFolderTo(String path, File f, boolean exportall) throws IOException, PathNotFoundException {
		return addFolderTo(path, new FolderInDepthIterator(f), exportall);
	}

	/**
	 * A name already taken leaves the existing folder untouched; a new folder starts not exported.
	 */
	public boolean addEmptyFolder(String name) {
		if (folders.containsKey(name)) {
			return false;
		}
		folders.put(name, new FolderIndex(name));
		return true;
	}

	public boolean addEmptyFolderTo(String path, String name, boolean exportall) throws PathNotFoundException {
		FolderIndex target = getFolder(path);
		boolean created = target.addEmptyFolder(name);
		// An existing folder is left as it is, so exportall marks only a folder created here.
		if (created && exportall) {
			((FolderIndex) target.folders.get(name)).exported = true;
		}
		return created;
	}

	/**
	 * Walks the path, creating each missing folder with exported set to exportall and leaving
	 * existing ones alone. For "a/b/c" with only a present, b and c are created and the result is
	 * true; an empty path returns false.
	 */
	public boolean ensurePath(String path, boolean exportall) throws PathNotFoundException {
		boolean created = false;
		FolderIndex current = this;
		StringTokenizer names = new StringTokenizer(path, "/");
		while (names.hasMoreTokens()) {
			String folderName = names.nextToken();
			if (current.addEmptyFolder(folderName)) {
				created = true;
				((FolderIndex) current.folders.get(folderName)).exported = exportall;
			}
			current = (FolderIndex) current.folders.get(folderName);
		}
		return created;
	}

	public boolean deleteFolder(String name) throws PathNotFoundException {
		return folders.remove(name) != null;
	}

	public boolean deleteFolderFrom(String path, String name) throws PathNotFoundException {
		return getFolder(path).deleteFolder(name);
	}

	/**
	 * Removes the entries of this index; exported ones stay unless deleteExported is true.
	 */
	public void deleteAll(boolean deleteExported) {
		// Removes everything, whatever the flags.
		if (deleteExported) {
			files.clear();
			folders.clear();
			return;
		}
		Iterator it = files.values().iterator();
		while (it.hasNext()) {
			if (!((FileEntry) it.next()).exported) {
				it.remove();
			}
		}
		// Only direct entries are tested: an exported folder stays with all its contents, and a
		// folder that is not exported goes even when entries below it are exported.
		it = folders.values().iterator();
		while (it.hasNext()) {
			if (!((FolderIndex) it.next()).exported) {
				it.remove();
			}
		}
	}

}
