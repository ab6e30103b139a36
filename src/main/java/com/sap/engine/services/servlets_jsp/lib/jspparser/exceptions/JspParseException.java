package com.sap.engine.services.servlets_jsp.lib.jspparser.exceptions;

import com.sap.engine.services.servlets_jsp.lib.jspparser.syntax.Parser;
import com.sap.engine.services.servlets_jsp.lib.jspparser.syntax.Position;

/**
 * A JSP document that cannot be parsed: the message key, its arguments and, when known, the
 * position in the document.
 */
public class JspParseException extends Exception {

	private Object[] args = null;
	private Position position = null;
	private String fileName = null;

	public JspParseException(String key, Object[] args, Position position, Parser parser) {
		super(key);
		this.args = args;
		this.position = position;
		// parser must not be null; the file name is the one current when the exception is built.
		this.fileName = parser.currentFileName();
	}

	/**
	 * No position: getPosition() returns null.
	 */
	public JspParseException(String key, Object[] args) {
		super(key);
		this.args = args;
	}

	public JspParseException(String key, Throwable cause) {
		// Args and position stay null.
		super(key, cause);
	}

	public Position getPosition() {
		return position;
	}
}
