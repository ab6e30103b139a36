/*
 * Tests how WebContainerProperties turns service property strings into typed settings. The first
 * test expects "TRUE" to read as true, "no" as false, a value of only spaces as null, and a comma
 * list to lose its spaces and empty entries. The second expects an unparseable number to leave the
 * default in place and to write a message to System.err.
 */
package com.sap.engine.services.servlets_jsp.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class WebContainerPropertiesTest {

  @Test
  void booleansBlanksAndAliasListsAreParsed() {
    Properties props = new Properties();
    props.setProperty("InternalCompiler", "TRUE");
    props.setProperty("EnableChunkedResponse", "no");
    props.setProperty("MultipartBodyParameterName", "  ");
    props.setProperty("ApplicationStoppedAliases", "a, b,,c");
    WebContainerProperties web = new WebContainerProperties();
    web.setServiceProperties(props);

    assertTrue(web.internalCompiler());
    assertFalse(web.chunkResponseEnabled());
    // Two spaces count as no value at all, so the getter gives null rather than a blank string.
    assertNull(web.getMultipartBodyParameterName());
    // "a, b,,c" gives three entries: the space after each comma is dropped, and so is the empty
    // entry between the two commas.
    assertArrayEquals(new String[] {"a", "b", "c"}, web.appStoppedAliases());
  }

  @Test
  void badNumbersFallBackToTheDefaultsAndAreLogged() {
    // System.err is swapped for a buffer so the log can be checked, and it is put back in the
    // finally block. Without that, later tests would write into this buffer.
    PrintStream err = System.err;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setErr(new PrintStream(log, true));
    WebContainerProperties web = new WebContainerProperties();
    try {
      web.setServiceProperty("SessionTimeout", "45");
      web.setServiceProperty("DestroyTimeOut", "soon");
      // This bad value comes after the valid "45", yet the assertion expects 30. A bad value
      // therefore resets the setting to its default instead of keeping the last good one.
      web.setServiceProperty("SessionTimeout", "x");
      web.setServiceProperty("TraceLevel", "high");
      web.setServiceProperty("SAPLB.CookieMax-Age", "60");
      // An empty string after "60" takes the cookie max-age back to -1.
      web.setServiceProperty("SAPLB.CookieMax-Age", "");
    } finally {
      System.setErr(err);
    }
    assertEquals(5000, web.getDestroyTimeout());
    assertEquals(30, web.getSessionTimeout());
    assertEquals(-1, web.getTraceLevel());
    assertEquals(-1, web.getApplicationCookieMaxAge());
    String written = log.toString();
    assertTrue(written.contains("Incorrect value soon for the property DestroyTimeOut. Will use the default 5000."), written);
    assertTrue(written.contains("Incorrect value of SessionTimeout property found."), written);
    assertTrue(written.contains("Incorrect value of TraceLevel property found."), written);
  }
}
