/*
 * Parses JSP documents in XML syntax whose jsp:root declares tag libraries, against a TLD written
 * once into a temporary web root. The cases check the parsed element list, the taglib map, the
 * root tag's rebuilt text, the debug markers of an empty root, and the error key and position of
 * malformed roots.
 */
package com.sap.engine.services.servlets_jsp.lib.jspparser.syntax.xmlsyntax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.sap.engine.services.servlets_jsp.lib.jspparser.exceptions.JspParseException;
import com.sap.engine.services.servlets_jsp.lib.jspparser.syntax.Parser;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import javax.servlet.jsp.tagext.TagLibraryInfo;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RootTagTest {

  /**
   * Static, so one directory is shared by all cases and exists before writeTld runs.
   */
  @TempDir
  static File root;

  static final String JSP = "xmlns:jsp=\"http://java.sun.com/JSP/Page\"";

  @BeforeAll
  static void writeTld() throws Exception {
    new File(root, "WEB-INF").mkdirs();
    // One tag, out, with class x.Out, empty body content and one required attribute, value.
    Files.write(new File(root, "WEB-INF/t.tld").toPath(), ("<taglib><tlib-version>1.0</tlib-version><short-name>t</short-name>"
        + "<tag><name>out</name><tag-class>x.Out</tag-class><body-content>empty</body-content>"
        + "<attribute><name>value</name><required>true</required></attribute></tag></taglib>").getBytes("UTF-8"));
  }

  private static Parser parser(String document) {
    return new Parser(document.toCharArray(), "test.jspx", root.getPath(), RootTagTest.class.getClassLoader(), RootTagTest.class.getClassLoader());
  }

  @Test
  void rootDeclaresTagLibrariesWhoseTagsAreRecognised() throws Exception {
    // c names the TLD through urn:jsptld: and d through its path; both give one descriptor and the
    // same TagLibraryInfo, and c:outer, not in the library, stays plain text.
    Parser parser = parser("<jsp:root " + JSP + " version=\"2.0\" xmlns:c=\"urn:jsptld:/WEB-INF/t.tld\" xmlns:d=\"/WEB-INF/t.tld\">\n"
        + "<c:out value=\"1\"/><d:out value='2'>x</d:out><c:outer/>\n</jsp:root>\n<jsp:root version=\"2.0\" xmlns:e=\"/WEB-INF/t.tld\"/>");
    Vector parsed = parser.parse().getParsed();

    assertEquals(1, parser.getTagLibDescriptors().size());
    TagLibraryInfo c = (TagLibraryInfo) parser.getTaglibs().get("c");
    assertSame(c, parser.getTaglibs().get("d"));
    assertEquals("/WEB-INF/t.tld", c.getURI());
    assertEquals("out", c.getTags()[0].getTagName());
    assertEquals("x.Out", c.getTags()[0].getTagClassName());

    RootTag rootTag = (RootTag) parsed.get(0);
    assertTrue(rootTag.hasTagLib());
    assertEquals("\n", parsed.get(1));
    // Positions are line:column, counted from 1.
    assertEquals("empty c:out at 2:1", parsed.get(2).toString());
    CustomJspTag start = (CustomJspTag) parsed.get(3);
    assertEquals("start d:out at 2:19", start.toString());
    assertEquals("value", start.getAttributes()[0].name.toString());
    assertEquals("2", start.getAttributes()[0].value.toString());
    assertEquals("x", parsed.get(4));
    assertEquals("end d:out at 2:37", parsed.get(5).toString());
    // The unknown tag stays in the trailing text with the closing root, and the second jsp:root
    // adds no element of its own, leaving seven.
    assertEquals("<c:outer/>\n</jsp:root>\n", parsed.get(6));
    assertEquals(7, parsed.size());
    // The second root's xmlns:e is merged into the first root's rebuilt text, one attribute per
    // tab-indented line.
    assertEquals("<jsp:root \n\t" + JSP + "\n\tversion=\"2.0\"\n\txmlns:c=\"urn:jsptld:/WEB-INF/t.tld\"\n\txmlns:d=\"/WEB-INF/t.tld\"\n\txmlns:e=\"/WEB-INF/t.tld\"\n>",
        rootTag.getString());
  }

  @Test
  void anEmptyRootWritesItsDebugInformation() throws Exception {
    Parser parser = parser("<jsp:root " + JSP + " version=\"2.0\"/>");
    parser.parse();
    // The root is 66 characters long, so its markers span 1:1 to 1:66.
    assertEquals("//{{ test.jspx 1:1-1:66\n//}} test.jspx 1:66\n", parser.getScriptletsCode().toString());
  }

  @Test
  void badRootsAreRefusedWithTheirKeys() throws Exception {
    // In order: no jsp namespace, a duplicate version, the java prefix, an unknown attribute, no
    // version, an unclosed tag and a missing TLD.
    String[][] cases = {
        {"<jsp:root version=\"2.0\">", "servlet_jsp_0081"},
        {"<jsp:root " + JSP + " version=\"2.0\" version=\"2.1\">", "servlet_jsp_0112"},
        {"<jsp:root " + JSP + " version=\"2.0\" xmlns:java=\"/x.tld\">", "servlet_jsp_0097"},
        {"<jsp:root " + JSP + " version=\"2.0\" lang=\"en\">", "servlet_jsp_0096"},
        {"<jsp:root " + JSP + " xmlns:c=\"/WEB-INF/t.tld\">", "servlet_jsp_0115"},
        {"<jsp:root " + JSP + " version=\"2.0\"", "servlet_jsp_0123"},
        {"<jsp:root " + JSP + " version=\"2.0\" xmlns:m=\"/WEB-INF/missing.tld\">", "servlet_jsp_0098"},
    };
    for (int i = 0; i < cases.length; i++) {
      try {
        // The leading newline and two spaces put the root at 2:3; only the first five cases have
        // their position checked.
        parser("\n  " + cases[i][0]).parse();
        fail(cases[i][1]);
      } catch (JspParseException expected) {
        assertEquals(cases[i][1], expected.getMessage());
        if (i < 5) {
          assertEquals("2:3", expected.getPosition().toString());
        }
      }
    }
  }
}
