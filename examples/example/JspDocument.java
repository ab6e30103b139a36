package example;

import com.sap.engine.services.servlets_jsp.lib.jspparser.syntax.Parser;
import com.sap.engine.services.servlets_jsp.lib.jspparser.syntax.xmlsyntax.RootTag;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import javax.servlet.jsp.tagext.TagLibraryInfo;

/**
 * Parses the JSP document in XML syntax index.jspx of the application root directory named on the
 * command line (examples/example/jsp is a sample), with the tag libraries it declares, and prints
 * the tag libraries, the elements parsed and the code their actions wrote.
 */
public class JspDocument {

  public static void main(String[] args) throws Exception {
    String root = new File(args[0]).getAbsolutePath();
    // The whole file is read and decoded as UTF-8 before parsing.
    char[] document = new String(Files.readAllBytes(new File(root, "index.jspx").toPath()), "UTF-8").toCharArray();
    // The same class loader is passed in both loader positions.
    Parser parser = new Parser(document, "index.jspx", root, JspDocument.class.getClassLoader(), JspDocument.class.getClassLoader());
    Vector parsed = parser.parse().getParsed();
    for (Iterator it = parser.getTaglibs().entrySet().iterator(); it.hasNext();) {
      Map.Entry taglib = (Map.Entry) it.next();
      TagLibraryInfo info = (TagLibraryInfo) taglib.getValue();
      System.out.println("taglib " + taglib.getKey() + " -> " + info.getURI() + " with " + info.getTags().length + " tags");
    }
    for (int i = 0; i < parsed.size(); i++) {
      // Skips string elements that are only whitespace; non-string elements are always printed.
      if (!(parsed.get(i) instanceof String) || ((String) parsed.get(i)).trim().length() > 0) {
        Object element = parsed.get(i);
        // A RootTag is printed through getString, everything else through toString, trimmed.
        System.out.println("element: " + (element instanceof RootTag ? ((RootTag) element).getString() : element.toString().trim()));
      }
    }
    System.out.print("code:\n" + parser.getScriptletsCode());
  }
}
