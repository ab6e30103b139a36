package com.sap.engine.lib.io.hash;

import java.util.Vector;

/**
 * What the comparison of two indexes finds, as '/'-separated paths: the entries only in the first
 * index, those only in the second, and the files that differ.
 */
public class FolderCompareResult {

	/**
	 * Paths such as "a/b/c.txt". A folder that is only on one side is listed by its own path,
	 * without its content.
	 */
	Vector onlyInFirst = new Vector();
	Vector onlyInSecond = new Vector();
	Vector different = new Vector();

	public String[] getOnlyInFirst() {
		// Each call makes a fresh array.
		return (String[]) onlyInFirst.toArray(new String[onlyInFirst.size()]);
	}

	public String[] getOnlyInSecond() {
		return (String[]) onlyInSecond.toArray(new String[onlyInSecond.size()]);
	}

	public String[] getDifferent() {
		return (String[]) different.toArray(new String[different.size()]);
	}

	public String toString() {
		return "only in first: " + onlyInFirst + "\nonly in second: " + onlyInSecond + "\ndifferent: " + different;
	}

}
