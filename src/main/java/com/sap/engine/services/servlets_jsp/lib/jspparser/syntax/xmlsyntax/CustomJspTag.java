/*
 * Reads one custom tag from the parser's cursor and later writes its debug markers. parse must run
 * first: it records the parser, the start offset, the tag type and the debug info that action and
 * toString then use. The cursor must stand on the '<'. Afterwards it stands past the end form's
 * characters for an end tag, or just past the closing '>' otherwise.
 */
package com.sap.engine.services.servlets_jsp.lib.jspparser.syntax.xmlsyntax;

import com.sap.engine.services.servlets_jsp.lib.jspparser.exceptions.JspParseException;
import com.sap.engine.services.servlets_jsp.lib.jspparser.syntax.DebugInfo;
import com.sap.engine.services.servlets_jsp.lib.jspparser.syntax.Element;
import com.sap.engine.services.servlets_jsp.lib.jspparser.syntax.JspTag;
import com.sap.engine.services.servlets_jsp.lib.jspparser.syntax.Parser;
import com.sap.engine.services.servlets_jsp.lib.jspparser.syntax.Position;

/**
 * A tag of a tag library in a JSP document: its start form "<prefix:name ...>", empty form
 * "<prefix:name .../>" or end form "</prefix:name>".
 */
public class CustomJspTag extends JspTag {

	private char[] startIndent;
	private char[] endIndent;

	public CustomJspTag(char[] startIndent, char[] endIndent) {
		this.startIndent = startIndent;
		this.endIndent = endIndent;
	}

	public char[] indent() {
		return startIndent;
	}

	public char[] endIndent() {
		return endIndent;
	}

	public Element parse(Parser parser) throws JspParseException {
		this.parser = parser;
		this.startIndex = parser.currentPos();
		Position start = parser.currentDebugPos();
		// nextChar moves the cursor only when it is on '<', so afterwards it stands on the second
		// character of either form.
		boolean end = parser.currentChar() == '<' && parser.nextChar() == '/';
		char[] rest = end ? endIndent : startIndent;
		// Starting at 1 skips the rest of the form: for a start form of 6 characters, 5 more steps
		// put the cursor right after it.
		for (int i = 1; i < rest.length; i++) {
			parser.nextChar();
		}
		if (end) {
			tagType = END_TAG;
		} else {
			readAttributes(">");
			if (parser.currentChar() != '>') {
				throw new JspParseException("servlet_jsp_0123", new Object[] {">", new String(startIndent, 1, startIndent.length - 1)});
			}
			// endIndex is the offset of the '>' itself, taken before the cursor steps past it.
			this.endIndex = parser.currentPos();
			parser.nextChar();
		}
		debugInfo = new DebugInfo(start, parser.currentDebugPos(), parser.currentFileName());
		return this;
	}

	/**
	 * Writes the markers of the tag's start and end into the scriptlets code.
	 */
	public void action() throws JspParseException {
		// A start tag writes only its start marker, an end tag only its end marker, and any other
		// type writes both.
		if (tagType != END_TAG) {
			debugInfo.writeStart(parser.getScriptletsCode(), false);
		}
		if (tagType != START_TAG) {
			debugInfo.writeEnd(parser.getScriptletsCode());
		}
	}

	public String toString() {
		String name = new String(startIndent, 1, startIndent.length - 1);
		return (tagType == END_TAG ? "end " : tagType == EMPTY_TAG ? "empty " : "start ") + name + " at " + debugInfo.start;
	}
}
