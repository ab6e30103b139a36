package com.sap.engine.services.deploy.ear.jar;

import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * What the archive updaters share: the substitution variables and their values, and the
 * replacement of the variables in a descriptor. A variable is written ${name} in the descriptor;
 * an unknown one is reported with the name of the current descriptor and left as it is.
 */
public abstract class AbstractUpdater {

  private static final Location location = Location.getLocation(AbstractUpdater.class);

  /**
   * Variable names and their values; null until set.
   */
  protected Properties substitutions = null;

  private String currentXMLName = null;

  public void setSubstitutions(Properties substitutions) {
    this.substitutions = substitutions;
  }

  /**
   * The entry of that name, also when the archive stores it with '\' separators; null if there is
   * none.
   */
  protected ZipEntry findEntry(ZipFile zip, String name) {
    // Exact match first, so the scan below runs only for missing names. The name must use '/'
    // separators.
    ZipEntry entry = zip.getEntry(name);
    if (entry != null) {
      return entry;
    }
    for (Enumeration entries = zip.entries(); entries.hasMoreElements();) {
      entry = (ZipEntry) entries.nextElement();
      // Example: an entry stored as META-INF\application.xml is found under
      // META-INF/application.xml.
      if (entry.getName().replace('\\', '/').equals(name)) {
        return entry;
      }
    }
    return null;
  }

  protected void setCurrentXMLName(String name) {
    currentXMLName = name;
  }

  /**
   * Reads the descriptor to its end (UTF-8) and gives its bytes with each ${name} replaced by its
   * value.
   */
  protected byte[] makeSubstitution(InputStream in) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int count;
    // Reads the whole stream into memory. The stream is left open for the caller to close.
    while ((count = in.read(buffer)) != -1) {
      bytes.write(buffer, 0, count);
    }
    String text = new String(bytes.toByteArray(), "UTF-8");
    StringBuffer result = new StringBuffer();
    int from = 0;
    int start;
    // Example: "port=${p}" with p=50000 gives "port=50000". Replaced values are not scanned again,
    // because from moves past the closing brace.
    while ((start = text.indexOf("${", from)) != -1) {
      int end = text.indexOf('}', start);
      // A "${" with no closing brace ends the scan. The rest of the text is copied unchanged
      // below.
      if (end == -1) {
        break;
      }
      String variable = text.substring(start + 2, end);
      String value = substitutions.getProperty(variable);
      result.append(text.substring(from, start));
      if (value == null) {
        // currentXMLName is null here unless setCurrentXMLName was called first.
        location.logT(Severity.WARNING, "Unknown substitution variable {0} in {1}", new Object[] {variable, currentXMLName});
        result.append(text.substring(start, end + 1));
      } else {
        result.append(value);
      }
      from = end + 1;
    }
    result.append(text.substring(from));
    return result.toString().getBytes("UTF-8");
  }
}
