package com.sap.engine.services.servlets_jsp.lib.jspparser.syntax;

/**
 * A place in a JSP document: its line and column, both counted from 1.
 */
public class Position {

	public int line;
	public int column;

	public Position(int line, int column) {
		this.line = line;
		this.column = column;
	}

	/**
	 * For example "3:14".
	 */
	public String toString() {
		return line + ":" + column;
	}
}
