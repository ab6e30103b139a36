package com.sap.engine.services.servlets_jsp.lib.jspparser.syntax;

import com.sap.engine.services.servlets_jsp.lib.jspparser.exceptions.JspParseException;

import java.util.Vector;

/**
 * The root element of a JSP document: the elements registered with it are recognised by their
 * indent; the document becomes the list of the elements parsed and, between them, template text.
 */
public class ElementCollection extends Element {

	private Vector registered = new Vector();
	private Vector parsed = new Vector();

	public void registerParsingElement(Element element) {
		registered.add(element);
	}

	/**
	 * The elements parsed, and the template text between them as Strings.
	 */
	public Vector getParsed() {
		return parsed;
	}

	public Element parse(Parser parser) throws JspParseException {
		StringBuffer text = new StringBuffer();
		while (!parser.isEnd()) {
			Element element = recognise(parser);
			if (element == null) {
				// No element starts here, so one character goes to the template text.
				text.append(parser.currentChar());
				parser.nextChar();
				continue;
			}
			// The text is flushed before the element is added, so parsed keeps the document's
			// order.
			if (text.length() > 0) {
				parsed.add(text.toString());
				text.setLength(0);
			}
			Element result = element.forNextPlace().parse(parser);
			// contains compares with equals, so an element returned again, e.g. an unmarked one at
			// a second place, is listed only once.
			if (!parsed.contains(result)) {
				parsed.add(result);
			}
		}
		if (text.length() > 0) {
			parsed.add(text.toString());
		}
		return this;
	}

	/**
	 * The registered element whose indent, or end indent, stands at the current place as a whole
	 * name; null for template text.
	 */
	private Element recognise(Parser parser) {
		// Registration order decides: when several indents match, the first registered wins.
		for (int i = 0; i < registered.size(); i++) {
			Element element = (Element) registered.get(i);
			if (parser.startsWith(element.indent(), true) || (element.endIndent() != null && parser.startsWith(element.endIndent(), false))) {
				return element;
			}
		}
		return null;
	}

	public void action() throws JspParseException {
		for (int i = 0; i < parsed.size(); i++) {
			// Template text Strings contribute nothing here.
			if (parsed.get(i) instanceof Element) {
				((Element) parsed.get(i)).action();
			}
		}
	}

	public char[] indent() {
		return new char[0];
	}
}
