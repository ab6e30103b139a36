package com.sap.engine.services.servlets_jsp.lib.jspparser.syntax;

import com.sap.engine.services.servlets_jsp.lib.jspparser.exceptions.JspParseException;
import com.sap.engine.services.servlets_jsp.lib.jspparser.syntax.xmlsyntax.RootTag;

import java.util.Hashtable;

/**
 * The parser of a JSP document of an application: a cursor over the document's characters with
 * its line and column, the tag libraries it has read (by URI) and bound (by prefix), the root
 * element with the elements it recognises (jsp:root from the start) and the scriptlets code that
 * the elements' actions write.
 */
public class Parser {

	private char[] chars;
	private int pos = 0;
	private int line = 1;
	private int column = 1;
	private String fileName;
	private String rootDirectory;
	private ClassLoader serviceClassLoader;
	private ClassLoader applicationClassLoader;
	private Hashtable tagLibDescriptors = new Hashtable();
	private Hashtable taglibs = new Hashtable();
	private StringBuffer scriptletsCode = new StringBuffer();
	private ElementCollection rootElement = new ElementCollection();

	public Parser(char[] chars, String fileName, String rootDirectory, ClassLoader serviceClassLoader, ClassLoader applicationClassLoader) {
		this.chars = chars;
		this.fileName = fileName;
		this.rootDirectory = rootDirectory;
		this.serviceClassLoader = serviceClassLoader;
		this.applicationClassLoader = applicationClassLoader;
		// Registered before any parse, so a jsp:root at the start of the document is recognised.
		rootElement.registerParsingElement(new RootTag());
	}

	/**
	 * Parses the whole document, then runs the elements' actions.
	 */
	public ElementCollection parse() throws JspParseException {
		// Actions run only after the whole document is parsed, so a parse exception means no
		// action has written any scriptlets code.
		rootElement.parse(this);
		rootElement.action();
		return rootElement;
	}

	public boolean isEnd() {
		return pos >= chars.length;
	}

	/**
	 * The character at the cursor; 0 at the end of the document.
	 */
	public char currentChar() {
		// Returning 0 lets callers compare without checking isEnd first, but a NUL character in
		// the document reads the same as the end.
		return isEnd() ? (char) 0 : chars[pos];
	}

	public char nextChar() {
		// At the end the cursor stays put, and the line and column do not change.
		if (!isEnd()) {
			if (chars[pos] == '\n') {
				line++;
				column = 1;
			} else {
				column++;
			}
			pos++;
		}
		return currentChar();
	}

	public void skipWhiteSpace() {
		while (!isEnd() && Character.isWhitespace(chars[pos])) {
			nextChar();
		}
	}

	/**
	 * Whether the characters stand at the cursor; with wholeName, they must not go on as a longer
	 * name.
	 */
	boolean startsWith(char[] prefix, boolean wholeName) {
		// An empty prefix never matches, and neither does one that would run past the end.
		if (prefix.length == 0 || pos + prefix.length > chars.length) {
			return false;
		}
		for (int i = 0; i < prefix.length; i++) {
			if (chars[pos + i] != prefix[i]) {
				return false;
			}
		}
		// A name that ends the document counts as whole. With wholeName, "<x:a" matches before " "
		// or ">" but not before "b", ":", "-", "_" or ".".
		if (!wholeName || pos + prefix.length == chars.length) {
			return true;
		}
		char next = chars[pos + prefix.length];
		return !Character.isLetterOrDigit(next) && next != ':' && next != '-' && next != '_' && next != '.';
	}

	public int currentPos() {
		return pos;
	}

	public Position currentDebugPos() {
		return new Position(line, column);
	}

	public String currentFileName() {
		return fileName;
	}

	public Hashtable getTagLibDescriptors() {
		return tagLibDescriptors;
	}

	public Hashtable getTaglibs() {
		return taglibs;
	}

	public StringBuffer getScriptletsCode() {
		return scriptletsCode;
	}

	public String getRootDirectorty() {
		return rootDirectory;
	}

	public ClassLoader getServiceClassLoader() {
		return serviceClassLoader;
	}

	public ClassLoader getApplicationClassLoader() {
		return applicationClassLoader;
	}

	public ElementCollection getRootElement() {
		return rootElement;
	}
}
