package com.sap.engine.services.servlets_jsp.descriptor.taglib;

import javax.servlet.jsp.tagext.TagInfo;
import javax.servlet.jsp.tagext.TagLibraryInfo;

/**
 * A tag library read from its TLD, bound to a prefix and URI in a JSP document.
 */
public class TagLibraryInfoImpl extends TagLibraryInfo {

	public TagLibraryInfoImpl(String tlibversion, String jspversion, String shortname, String info, TagInfo[] tags) {
		// Prefix and URI stay null until setPrefixString and setURI.
		super(null, null);
		this.tlibversion = tlibversion;
		this.jspversion = jspversion;
		this.shortname = shortname;
		this.info = info;
		// Stored as is: the descriptor reader fills this array after the constructor.
		this.tags = tags;
	}

	public void setURI(String uri) {
		this.uri = uri;
	}

	public void setPrefixString(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * This library alone; the other libraries of the document are the parser's.
	 */
	public TagLibraryInfo[] getTagLibraryInfos() {
		// A new array on every call.
		return new TagLibraryInfo[] {this};
	}
}
