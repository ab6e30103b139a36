package com.sap.engine.services.servlets_jsp.lib.jspparser.syntax;

import com.sap.engine.services.servlets_jsp.lib.jspparser.exceptions.JspParseException;

/**
 * A parsed element of a JSP document. The parser gives it the place where its indent() stands (or
 * its endIndent(), for the end form of a tag); an element marked as a copy is copied for each
 * place, others parse every place themselves.
 */
public abstract class Element implements Cloneable {

	private boolean copy = false;

	public abstract Element parse(Parser parser) throws JspParseException;

	/**
	 * Writes what the element contributes to the generated code.
	 */
	public abstract void action() throws JspParseException;

	/**
	 * The characters that start the element.
	 */
	public abstract char[] indent();

	/**
	 * The characters of the element's end form, or null when it has none.
	 */
	public char[] endIndent() {
		return null;
	}

	public void setCopy(boolean copy) {
		this.copy = copy;
	}

	/**
	 * The element that parses the next place: a copy of this one when it is marked so.
	 */
	Element forNextPlace() {
		// An unmarked element is reused, so the next parse overwrites the state of the last one.
		if (!copy) {
			return this;
		}
		try {
			// Unless a subclass overrides clone, the copy is shallow: objects referenced from
			// fields are shared.
			return (Element) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
