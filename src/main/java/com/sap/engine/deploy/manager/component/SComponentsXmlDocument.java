/*
 * Converts between an array of ComponentInfo and a DOM document. loadFieldsFromDocument reads the
 * component elements of a parsed document into the array. loadDocumentFromFields builds a fresh
 * document from the array given to setComponents. The array is the state both directions share.
 * mainDocument is where load and loadComponetnts create nodes, so loadDocumentFromFields must
 * create it before either runs. The constructor prepares a StandardDOMParser under this class's
 * loader.
 */
package com.sap.engine.deploy.manager.component;

import com.sap.engine.lib.xml.StandardDOMParser;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This is an internal representation of XML document which stores information
 * about server components.
 */
public class SComponentsXmlDocument {

  private Document mainDocument;

  private ComponentInfo[] sComponents = null;

  private StandardDOMParser parser = null;
  
  /**
   * Declares components with a name and a file, an action attribute defaulting to deploy, and a
   * required type of library, service or interface.
   */
  public final static String dtd = "<!DOCTYPE server-components-management [\n"
	+ "<!ELEMENT server-components-management (component*)>\n"
	+ "<!ELEMENT component (component-name, component-file)>\n"
	+ "<!ATTLIST component action (deploy|update|remove) \"deploy\">\n"
	+ "<!ATTLIST component type (library|service|interface) #REQUIRED>\n"
	+ "<!ELEMENT component-name (#PCDATA)>\n"
	+ "<!ELEMENT component-file (archive-file-location, server-mapping-location?)>\n"
	+ "<!ELEMENT archive-file-location (#PCDATA)>\n"
	+ "<!ELEMENT server-mapping-location (#PCDATA)>\n"
	+ "]>";

  public SComponentsXmlDocument() {
    initXMLToolkit();
  }

  public Document loadDocumentFromFields() {
    Element tempElement = null;
    Element storageEl = null;

    // Each call replaces mainDocument, so nodes from a previous build are not reused. With no
    // components set, the result is a root element with no children.
    mainDocument = StandardDOMParser.createDocument();

    Element mainElement = mainDocument.createElement("library-management");
    mainDocument.appendChild(mainElement);

    if (sComponents != null) {
      loadComponetnts(mainElement);
    }
    return mainDocument;
  }

  /**
   * Only direct element children named component are read; text, comments and other elements are
   * skipped. A root with none yields an empty array rather than null.
   */
  public void loadFieldsFromDocument(Document doc) {
    Element elm = doc.getDocumentElement();
    NodeList list = elm.getChildNodes();
    Element element = null;
    String tag = null;

    Vector components = new Vector();

    for (int i = 0; i < list.getLength(); i++) {
      if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
        element = (Element) list.item(i);
        tag = element.getTagName();
        if (tag.equals("component")) {
          components.add(initComponent(element));
        }
      }
    }

    sComponents = new ComponentInfo[components.size()];
    components.copyInto(sComponents);
  }

  /**
   * Takes only the text directly inside component-name and component-file, through getTextValue;
   * any other child element is ignored.
   */
  private ComponentInfo initComponent(Element compEl) {
    NodeList list = compEl.getChildNodes();
    Element el = null;
    String tag = null;
    ComponentInfo cInfo = new ComponentInfo();

    for (int i = 0; i < list.getLength(); i++) {
      if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
        el = (Element) list.item(i);
        tag = el.getTagName();
        if (tag.equals("component-name")) {
          cInfo.setName(getTextValue(el));
        } else if (tag.equals("component-file")) {
          cInfo.setFileName(getTextValue(el));
        }
      }
    }
    // DOM getAttribute returns an empty string for a missing attribute, unless a DTD default
    // applies, so a missing action or type is stored as "".
    cInfo.setActoinType(compEl.getAttribute("action"));
    cInfo.setCompType(compEl.getAttribute("type"));
    return cInfo;
  }

  /**
   * Appends one component element per array entry. It needs mainDocument to exist and sComponents
   * to be non-null, which loadDocumentFromFields checks before calling it.
   */
  public void loadComponetnts(Element parent) {
    Element compEl = mainDocument.createElement("component");

    for (int i = 0; i < sComponents.length; i++) {
      compEl = mainDocument.createElement("component");
      // A null or empty name writes no component-name element. A null file name still writes an
      // empty component-file element through load.
      if (sComponents[i].getName() != null && !sComponents[i].getName().equals("")) {
        load(compEl, sComponents[i].getName(), "component-name");
      }
      load(compEl, sComponents[i].getFileName(), "component-file");

      compEl.setAttribute("action", sComponents[i].getActionType());
      compEl.setAttribute("type", sComponents[i].getCompType());

      parent.appendChild(compEl);
    }
  }

  public void setComponents(ComponentInfo[] cInfo) {
    sComponents = cInfo;
  }

  public ComponentInfo[] getComponemnts() {
    return sComponents;
  }

  /**
   * Returns the trimmed text of the first child when that child is a text node. Blank text and the
   * literal "null" both map to null, so " null " reads back as null. An element whose first child
   * is not text also gives null.
   */
  protected String getTextValue(Element element) {
    if (element != null) {
      Node node = element.getFirstChild();
      if (node != null && node.getNodeType() == Node.TEXT_NODE) {
        String value = node.getNodeValue();
        if (value.trim().equals("") || value.trim().equals("null")) {
          return null;
        } else {
          return value.trim();
        }
      }
    }
    return null;
  }

  /**
   * A null value is written as an empty text node, which getTextValue reads back as null, so a
   * null field stays null across a write and a read.
   */
  protected Element load(Element el, String value, String tagName) {
    if (value == null) {
      value = "";
    }
    Element nextElement = mainDocument.createElement(tagName);
    Text textNode = mainDocument.createTextNode(value);
    nextElement.appendChild(textNode);
    el.appendChild(nextElement);
    return nextElement;
  }

  /**
   * The context class loader is switched to this class's loader only while the parser is
   * constructed, then restored, so the parser is created against the loader that loaded this
   * class.
   */
  private void initXMLToolkit() {
    if (parser == null) {
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
      parser = new com.sap.engine.lib.xml.StandardDOMParser();
      Thread.currentThread().setContextClassLoader(cl);
    }
  }
}
