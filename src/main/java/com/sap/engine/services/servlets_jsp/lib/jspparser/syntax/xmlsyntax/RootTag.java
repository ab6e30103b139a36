/*
 * Parses and checks the `<jsp:root` start tag of a JSP page in XML syntax, and registers the tag
 * libraries it binds to namespace prefixes. parse consumes the tag's opening text and reads its
 * attributes, merging them with any already held. It records debug positions and then calls
 * verifyAttributes. verifyAttributes requires exactly one xmlns:jsp and one version attribute, and
 * collects every other xmlns:prefix mapping into ns. When ns is non-empty it calls parseTagLibs,
 * which resolves each URI to a descriptor and registers a CustomJspTag per library tag, so later
 * parsing recognises `<prefix:tag`. getString rebuilds the start tag text from the final attribute
 * array.
 */
package com.sap.engine.services.servlets_jsp.lib.jspparser.syntax.xmlsyntax;

import com.sap.engine.lib.xml.StandardDOMParser;
import com.sap.engine.services.servlets_jsp.descriptor.taglib.TagLibDescriptorDocument;
import com.sap.engine.services.servlets_jsp.descriptor.taglib.TagLibraryInfoImpl;
import com.sap.engine.services.servlets_jsp.lib.jspparser.exceptions.JspParseException;
import com.sap.engine.services.servlets_jsp.lib.jspparser.syntax.Attribute;
import com.sap.engine.services.servlets_jsp.lib.jspparser.syntax.DebugInfo;
import com.sap.engine.services.servlets_jsp.lib.jspparser.syntax.Element;
import com.sap.engine.services.servlets_jsp.lib.jspparser.syntax.Indentifier;
import com.sap.engine.services.servlets_jsp.lib.jspparser.syntax.JspTag;
import com.sap.engine.services.servlets_jsp.lib.jspparser.syntax.Parser;
import com.sap.engine.services.servlets_jsp.lib.jspparser.syntax.Position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.tagext.TagInfo;
import javax.servlet.jsp.tagext.TagLibraryInfo;

import org.w3c.dom.Document;

public class RootTag extends JspTag {
	
	/**
	 * Index 0 and 1 here line up with the isRequired slots in verifyAttributes.
	 */
	private static final char[][]	attributeNames		= {"xmlns:jsp".toCharArray(), "version".toCharArray()};

	/**
	 * An xmlns attribute binding any of these prefixes makes verifyAttributes throw
	 * servlet_jsp_0097.
	 */
	private static final char[][] reservedPrefixes = {
			"jsp".toCharArray(),
			"jspx".toCharArray(),
			"java".toCharArray(),
			"javax".toCharArray(),
			"servlet".toCharArray(),
			"sun".toCharArray(),
			"sunw".toCharArray()
	};
	
	private char[]				START_TAG_INDENT 	= "<jsp:root".toCharArray();
	
	/**
	 * Maps each declared prefix to its tag library URI, with any urn:jsptld: prefix removed;
	 * verifyAttributes fills it and parseTagLibs reads it.
	 */
	private Hashtable	ns	= new Hashtable();
	
	/**
	 * Becomes true only after parseTagLibs has run without throwing.
	 */
	private boolean		hasTagLib	= false;

	public RootTag() {
	}
	
	/**
	 * Only the empty-tag form writes debug start and end markers here; other tag types emit
	 * nothing from this method.
	 */
	public void action() throws JspParseException {
		switch(tagType) {
		case EMPTY_TAG:
			debugInfo.writeStart(parser.getScriptletsCode(), false);
			debugInfo.writeEnd(parser.getScriptletsCode());
			break;
		}
	}

	public char[] indent() {
		return START_TAG_INDENT;
	}

	public void verifyAttributes() throws JspParseException {
		// Fewer than two attributes cannot hold both required ones, so this fails before scanning.
		if(attributes == null || attributes.length < 2) {
			throw new JspParseException("servlet_jsp_0081", new Object[] {"jsp:root"}, debugInfo.start, parser);
		}

		// A slot stays true until its attribute is seen; seeing it a second time throws 0112, and
		// a slot still true after the loop throws 0115.
		boolean[] isRequired = new boolean[attributeNames.length];
		Arrays.fill(isRequired, true);
		Indentifier name = null;
		Indentifier value = null;

		for(int i = 0; i < attributes.length; i++) {
			name = attributes[i].name;
			value = attributes[i].value;

			if(name.equals(attributeNames[0])) { // xmlns:jsp
				if(!isRequired[0]) {
					throw new JspParseException(
							"servlet_jsp_0112",
							new Object[] {"xmlns:jsp", "jsp:root"},
							debugInfo.start,
							parser);
				}
				isRequired[0] = false;
			} else if(name.equals(attributeNames[1])) { // version
				if(!isRequired[1]) {
					throw new JspParseException(
							"servlet_jsp_0112",
							new Object[] {"version", "jsp:root"},
							debugInfo.start,
							parser);
				}
				isRequired[1] = false;
			} else if(name.toString().startsWith("xmlns:")) { // xmlns:
				// For "xmlns:c" the prefix is "c".
				String prefix = name.toString().substring("xmlns:".length());
				
				for (int j = 0; j < reservedPrefixes.length; j++) {
					if (prefix.equals(new String(reservedPrefixes[j]))) {
						throw new JspParseException("servlet_jsp_0097", new Object[] { value.toString(), "prefix", "taglib"}, debugInfo.start, parser);
					}
	
					ns.put(prefix, stripTLDUri(value.toString()));
				}
			} else {
				// Any attribute that is neither required nor an xmlns declaration is rejected.
				throw new JspParseException("servlet_jsp_0096", new Object[] {name, "jsp:root"}, debugInfo.start, parser);
			}
		}
		if(isRequired[0]) {
			throw new JspParseException(
					"servlet_jsp_0115",
					new Object[] {"xmlns:jsp", "jsp:root"},
					debugInfo.start,
					parser);
		}
		if(isRequired[1]) {
			throw new JspParseException(
					"servlet_jsp_0115",
					new Object[] {"version", "jsp:root"},
					debugInfo.start,
					parser);
		}

		if (ns.size() > 0)
		{
			parseTagLibs();
			hasTagLib = true;
		}
	}

	public Element parse(Parser parser) throws JspParseException {
		this.parser = parser;
		this.startIndex = parser.currentPos();
		// PARSE START SEQUENCE
		Position p = parser.currentDebugPos();
		// Consumes the nine characters of "<jsp:root", so the parser must already be positioned on
		// its '<'.
		parser.nextChar(); // <
		parser.nextChar(); // j
		parser.nextChar(); // s
		parser.nextChar(); // p
		parser.nextChar(); // :
		parser.nextChar(); // r
		parser.nextChar(); // o
		parser.nextChar(); // o
		parser.nextChar(); // t
		parser.skipWhiteSpace();
		// Attributes this object already holds take precedence, and only names not yet present are
		// appended from this read.
		Attribute[] oldAttributes = getAttributes();
		readAttributes(">");
		Attribute[] newAttributes = getAttributes();
		if (oldAttributes != null) {
			attributes = oldAttributes;
			mergeAttributes(newAttributes);
		}
		// readAttributes must stop on '>'; anything else means the start tag was not closed.
		if (parser.currentChar() != '>') {
			throw new JspParseException("servlet_jsp_0123", new Object[] {">", "jsp:root"});
		}
		this.endIndex = parser.currentPos();
		// debugInfo must exist before verifyAttributes, whose exceptions use debugInfo.start.
		debugInfo = new DebugInfo(p, parser.currentDebugPos(), parser.currentFileName()); 
		parser.nextChar(); // '>'

		verifyAttributes();

		return this;
	}
	
	/**
	 * Names are compared as strings and existing entries win, e.g. old {version} plus new
	 * {version, xmlns:c} gives {version, xmlns:c}.
	 */
	private void mergeAttributes(Attribute[] newAttributes) {
		List attributesToBeAdded = new ArrayList(5);

		for (int i = 0; i < newAttributes.length; i++) {
			Attribute newAttribute = newAttributes[i];
			boolean found = false;
			for (int j = 0; j < attributes.length; j++) {
				Attribute oldAttribute = attributes[j];
				if (oldAttribute.name.toString().equals(newAttribute.name.toString())) {
					found = true;
					break;
				}
			}
			if (!found) {
				attributesToBeAdded.add(newAttribute);
			}
		}
		if (attributesToBeAdded.size() > 0) {
			// Builds the combined array with the old attributes first, followed by the new ones in
			// their read order.
			newAttributes = new Attribute[attributes.length + attributesToBeAdded.size()];
			int counter = 0;
			for (int j = 0; j < attributes.length; j++) {
				newAttributes[counter] = attributes[j];
				counter++;
			}
			Iterator iter = attributesToBeAdded.iterator();
			while (iter.hasNext()) {
				Attribute toAdd = (Attribute) iter.next();
				newAttributes[counter] = toAdd;
				counter++;
			}
			attributes = newAttributes;
		}
	}
	
	private void parseTagLibs() throws JspParseException {
		String uri = null;
		String prefix = null;
		
		Enumeration en = ns.keys();
		
		while (en.hasMoreElements()) {
			prefix = (String)en.nextElement();
			uri = (String)ns.get(prefix);
			
			if (uri != null) {
				TagInfo tags[] = null;
				// The descriptor cache is keyed by the stripped URI, so each library file is
				// parsed at most once per descriptor table.
				TagLibraryInfo tagD = (TagLibraryInfo)parser.getTagLibDescriptors().get(uri);
				
				if (tagD != null) {
					tags = tagD.getTags();
				} else {
					// The thread context loader is switched to the service loader while the TLD is
					// parsed and is restored in the finally block, even on failure.
					ClassLoader appLoader = Thread.currentThread().getContextClassLoader();
					Thread.currentThread().setContextClassLoader(parser.getServiceClassLoader());

					TagLibDescriptorDocument tagLibDoc = new TagLibDescriptorDocument(parser.getApplicationClassLoader());
					
					try {
						StandardDOMParser parser_ = new StandardDOMParser();
						Document parsed = null;

						// The URI is appended to the root directory string as is, e.g. root "/app"
						// and "/WEB-INF/c.tld" give "/app/WEB-INF/c.tld".
						parsed = parser_.parse(parser.getRootDirectorty() + uri);
						tagD = tagLibDoc.loadDescriptorFromDocument(parsed);
						
						((TagLibraryInfoImpl)tagD).setURI(uri);
						((TagLibraryInfoImpl)tagD).setPrefixString(prefix);
						
						parser.getTagLibDescriptors().put(uri, tagD);
						tags = tagD.getTags();
					} catch(OutOfMemoryError e) {
						// OutOfMemoryError and ThreadDeath propagate unchanged; every other
						// Throwable is wrapped as servlet_jsp_0098.
						throw e;
					} catch(ThreadDeath e) {
						throw e;
					} catch(Throwable e) {
						throw new JspParseException("servlet_jsp_0098", e);
					} finally {
						Thread.currentThread().setContextClassLoader(appLoader);
					}
				}
				
				((TagLibraryInfoImpl)tagD).setURI(uri);
				((TagLibraryInfoImpl)tagD).setPrefixString(prefix);
				// URI and prefix are written onto the cached descriptor object itself, so it
				// carries the prefix of its most recent use.
				parser.getTaglibs().put(prefix, tagD);
				
				if (tags != null) {
					for (int i=0; i<tags.length; i++) {
						// For prefix "c" and tag "out" this gives "<c:out" and "</c:out>"; the
						// start has no '>' because attributes may follow.
						String startIndend = "<" + prefix + ":" + tags[i].getTagName();
						String endIndend = "</" + prefix + ":" + tags[i].getTagName() + ">";
						
						CustomJspTag cjt = new CustomJspTag(startIndend.toCharArray(), endIndend.toCharArray());
						cjt.setCopy(true);
						parser.getRootElement().registerParsingElement(cjt);
					}
				}
			}
		}
    }
	
	/*
	 * Strips a possible urn:jsptld: prefix from the given tag library URI.
	 * 
	 * @param uri Tag library URI to strip 
	 * @return Tag library URI without the prefix
	 */
	private static String stripTLDUri(String uri) {
		String result;

		// "urn:jsptld:/WEB-INF/x.tld" becomes "/WEB-INF/x.tld"; any other URI is returned
		// unchanged.
		if (uri.startsWith("urn:jsptld:")) {
			result = uri.substring(("urn:jsptld:").length());
		} else {
			result = uri;
		}
		return result;
	}
	
	public boolean hasTagLib(){
		return this.hasTagLib;
	}
	
	public String getString(){
		// Each attribute goes on its own tab-indented line, and values are placed inside double
		// quotes without escaping, e.g. `<jsp:root \n\tversion="2.0"\n>`.
		StringBuffer s = new StringBuffer("<jsp:root ");
		
		String name = null;
		String value = null;
		
		if(attributes != null) {
			for(int i = 0; i < attributes.length; i++) {
				s.append("\n\t");
				name = attributes[i].name.toString();
				value = attributes[i].value.toString();
				s.append(name);
				s.append("=\"");
				s.append(value);
				s.append("\"");
			}
		}
		
		s.append("\n>");
		return s.toString();
	}
}
