package com.sap.engine.services.servlets_jsp.lib.jspparser.syntax;

/**
 * An attribute of a tag: its name and its value, without the quotes.
 */
public class Attribute {

	public Indentifier name;
	/**
	 * An attribute written without "=" has an empty value.
	 */
	public Indentifier value;

	public Attribute(Indentifier name, Indentifier value) {
		this.name = name;
		this.value = value;
	}
}
