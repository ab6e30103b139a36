package com.sap.engine.lib.io.hash;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A file of an index: its name, the MD5 hash of its content and, when it was read from disk, the
 * file itself for a byte for byte comparison.
 */
public class FileEntry implements Entry {

	/**
	 * The type byte that starts every byte[] form; parse and FolderIndex.read check it before
	 * reading the rest.
	 */
	static final byte FILE_TYPE = 1;
	static final byte FOLDER_TYPE = 2;

	String name;
	byte[] hash;
	/**
	 * Kept in the byte[] form but not in any hash.
	 */
	boolean exported;
	/**
	 * Null for entries made from a stream or parsed from bytes; sameAs then falls back to the
	 * hash.
	 */
	File file;

	FileEntry(String name, byte[] hash) {
		this.name = name;
		this.hash = hash;
	}

	FileEntry(File file) throws IOException {
		// The entry takes the file's own name, not its path.
		this(file.getName(), hash(new FileInputStream(file)));
		this.file = file;
	}

	FileEntry(String name, InputStream content) throws IOException {
		this(name, hash(content));
	}

	/**
	 * Reads the content to its end and closes it.
	 */
	static byte[] hash(InputStream content) throws IOException {
		MD5Hash md5 = new MD5Hash();
		byte[] buffer = new byte[4096];
		try {
			int count;
			while ((count = content.read(buffer)) != -1) {
				md5.updateHash(buffer, 0, count);
			}
		} finally {
			content.close();
		}
		return md5.getHash();
	}

	public String getName() {
		return name;
	}

	public byte[] getHash() {
		return hash;
	}

	/**
	 * The byte[] form: the type, the exported flag, the name and the 16 bytes of the hash.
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

	void write(DataOutputStream out) throws IOException {
		out.writeByte(FILE_TYPE);
		out.writeBoolean(exported);
		// writeUTF allows at most 65535 bytes of modified UTF-8; a longer name throws, and
		// getBytes turns that into IllegalStateException.
		out.writeUTF(name);
		// Written as is, while read takes exactly 16 bytes back.
		out.write(hash);
	}

	static FileEntry read(DataInputStream in) throws IOException {
		// The caller has already read the type byte.
		FileEntry entry = new FileEntry(null, new byte[16]);
		entry.exported = in.readBoolean();
		entry.name = in.readUTF();
		in.readFully(entry.hash);
		return entry;
	}

	/**
	 * Parses the byte[] form of an entry of the given type; anything else, or bytes left over, is
	 * corrupted.
	 */
	static Entry parse(byte[] form, byte type) throws CorruptedHashException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(form));
		try {
			if (in.readByte() != type) {
				throw new CorruptedHashException("Unexpected entry type.");
			}
			// A CorruptedHashException from FolderIndex.read passes through unwrapped.
			Entry entry = (type == FILE_TYPE) ? (Entry) read(in) : FolderIndex.read(in);
			// On a ByteArrayInputStream, available() is exactly the number of bytes left.
			if (in.available() > 0) {
				throw new CorruptedHashException("Bytes after the end of the entry.");
			}
			return entry;
		} catch (IOException e) {
			throw new CorruptedHashException(e.toString());
		}
	}

	/**
	 * Byte for byte when both files can be read, else by hash.
	 */
	boolean sameAs(FileEntry other, boolean binaryCompare) {
		// Reads both files wholly into memory.
		if (binaryCompare && file != null && other.file != null && file.canRead() && other.file.canRead()) {
			try {
				return Arrays.equals(Files.readAllBytes(file.toPath()), Files.readAllBytes(other.file.toPath()));
			} catch (IOException e) {
				// unreadable after all: the hashes decide
			}
		}
		// Names are not compared here; the caller matches entries by name.
		return Arrays.equals(hash, other.hash);
	}

}
