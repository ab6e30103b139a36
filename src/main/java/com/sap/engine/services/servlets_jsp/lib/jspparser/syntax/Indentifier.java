package com.sap.engine.services.servlets_jsp.lib.jspparser.syntax;

import java.util.Arrays;

/**
 * Characters read from a JSP document, such as an attribute's name or value.
 */
public class Indentifier {

	private char[] chars;

	public Indentifier(char[] chars) {
		this.chars = chars;
	}

	/**
	 * An overload, not an override of equals(Object): collections compare Indentifiers by
	 * identity.
	 */
	public boolean equals(char[] other) {
		return Arrays.equals(chars, other);
	}

	public String toString() {
		return new String(chars);
	}
}
