package com.sap.engine.services.servlets_jsp.lib.jspparser.syntax;

import java.util.Vector;

/**
 * A tag of a JSP document with its attributes. tagType is START_TAG, END_TAG or EMPTY_TAG ("/>").
 */
public abstract class JspTag extends Element {

	public static final int START_TAG = 0;
	public static final int END_TAG = 1;
	public static final int EMPTY_TAG = 2;

	protected int tagType = START_TAG;
	protected DebugInfo debugInfo = null;
	protected Parser parser = null;
	protected Attribute[] attributes = null;
	protected int startIndex = -1;
	protected int endIndex = -1;

	public Attribute[] getAttributes() {
		return attributes;
	}

	/**
	 * Reads name="value" (or 'value') pairs up to the first of endChars outside a value, where it
	 * stops; a "/" just before it makes the tag an empty one. The attributes read replace those of
	 * the tag; none gives null.
	 */
	protected void readAttributes(String endChars) {
		Vector read = new Vector();
		parser.skipWhiteSpace();
		// Stops on the end character without consuming it; the caller reads it.
		while (!parser.isEnd() && endChars.indexOf(parser.currentChar()) == -1) {
			// A '/' not followed by an end character is skipped.
			if (parser.currentChar() == '/') {
				parser.nextChar();
				if (endChars.indexOf(parser.currentChar()) != -1) {
					tagType = EMPTY_TAG;
				}
				continue;
			}
			StringBuffer name = new StringBuffer();
			// A name ends at '=', white space or an end character.
			while (!parser.isEnd() && parser.currentChar() != '=' && !Character.isWhitespace(parser.currentChar()) && endChars.indexOf(parser.currentChar()) == -1) {
				name.append(parser.currentChar());
				parser.nextChar();
			}
			parser.skipWhiteSpace();
			StringBuffer value = new StringBuffer();
			if (parser.currentChar() == '=') {
				parser.nextChar();
				parser.skipWhiteSpace();
				// Whatever character follows '=' and white space is taken as the quote; the value
				// ends at its next occurrence. Example: a="x y" gives name a, value x y.
				char quote = parser.currentChar();
				parser.nextChar();
				while (!parser.isEnd() && parser.currentChar() != quote) {
					value.append(parser.currentChar());
					parser.nextChar();
				}
				// Steps past the closing quote.
				parser.nextChar();
			}
			read.add(new Attribute(new Indentifier(name.toString().toCharArray()), new Indentifier(value.toString().toCharArray())));
			parser.skipWhiteSpace();
		}
		// Callers must expect null when no attribute was read.
		attributes = read.isEmpty() ? null : (Attribute[]) read.toArray(new Attribute[read.size()]);
	}
}
