/*
 * Parses XML files into DOM documents with one builder made per parser from the default
 * DocumentBuilderFactory. createDocument instead makes a fresh builder on each call and returns an
 * empty document.
 */
package com.sap.engine.lib.xml;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import java.io.File;
import java.io.IOException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * DOM parser over the JDK's XML parser.
 */
public class StandardDOMParser {

  private DocumentBuilder builder;

  public StandardDOMParser() {
    builder = newBuilder();
  }

  /**
   * Needs no parser instance, at the cost of a new builder per call.
   */
  public static Document createDocument() {
    return newBuilder().newDocument();
  }

  /**
   * A relative path resolves against the working directory.
   */
  public Document parse(String path) throws SAXException, IOException {
    return builder.parse(new File(path));
  }

  private static DocumentBuilder newBuilder() {
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder();
    } catch (ParserConfigurationException e) {
      // A configuration failure becomes unchecked, so the constructor declares no exception.
      throw new IllegalStateException(e.toString());
    }
  }
}
