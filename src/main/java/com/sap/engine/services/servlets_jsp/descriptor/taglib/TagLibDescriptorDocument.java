package com.sap.engine.services.servlets_jsp.descriptor.taglib;

import java.util.Vector;

import javax.servlet.jsp.tagext.TagAttributeInfo;
import javax.servlet.jsp.tagext.TagInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a tag library descriptor (TLD): the library's versions, short name and info, and each
 * tag's name, tag class, body content and attributes. Both the JSP 1.1 element names (tagclass,
 * bodycontent) and the later ones (tag-class, body-content) are read.
 */
public class TagLibDescriptorDocument {

	/**
	 * The loader is the application's, to which the tag classes belong; reading the descriptor
	 * loads none of them.
	 */
	public TagLibDescriptorDocument(ClassLoader applicationLoader) {
	}

	public TagLibraryInfoImpl loadDescriptorFromDocument(Document document) {
		Element root = document.getDocumentElement();
		// getElementsByTagName finds all descendants in document order, not only direct children.
		NodeList tagElements = root.getElementsByTagName("tag");
		// The array is made before the library and filled afterwards: each TagInfo needs the
		// library, and the library holds this same array.
		TagInfo[] tags = new TagInfo[tagElements.getLength()];
		TagLibraryInfoImpl library = new TagLibraryInfoImpl(text(root, "tlib-version", "tlibversion"), text(root, "jsp-version", "jspversion"),
				text(root, "short-name", "shortname"), text(root, "description", "info"), tags);
		for (int i = 0; i < tags.length; i++) {
			Element tag = (Element) tagElements.item(i);
			NodeList attributeElements = tag.getElementsByTagName("attribute");
			Vector attributes = new Vector();
			for (int j = 0; j < attributeElements.getLength(); j++) {
				Element attribute = (Element) attributeElements.item(j);
				// Only the exact text "true" after trimming counts; "True" or "yes" give false.
				attributes.add(new TagAttributeInfo(text(attribute, "name", null), "true".equals(text(attribute, "required", null)),
						text(attribute, "type", null), "true".equals(text(attribute, "rtexprvalue", null))));
			}
			String bodyContent = text(tag, "body-content", "bodycontent");
			// With no body content given, JSP is assumed.
			tags[i] = new TagInfo(text(tag, "name", null), text(tag, "tag-class", "tagclass"), bodyContent == null ? TagInfo.BODY_CONTENT_JSP : bodyContent,
					text(tag, "description", "info"), library, null, (TagAttributeInfo[]) attributes.toArray(new TagAttributeInfo[attributes.size()]));
		}
		return library;
	}

	/**
	 * The trimmed text of the element's first direct child of either name; null when it has none.
	 */
	private static String text(Element parent, String name, String oldName) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// When oldName is null, only name matches; the first matching child wins, whichever of
			// the two names it uses.
			if (child.getNodeType() == Node.ELEMENT_NODE && (child.getNodeName().equals(name) || child.getNodeName().equals(oldName))) {
				// getTextContent joins the text of all descendants of the child.
				return child.getTextContent().trim();
			}
		}
		return null;
	}
}
