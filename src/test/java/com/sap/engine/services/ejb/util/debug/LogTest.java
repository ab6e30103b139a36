/*
 * Checks that Log.traceError and Log.traceInfo return the throwable they are given and write it to
 * System.err, each line starting with its severity word and a fixed category. System.err is
 * swapped for in-memory buffers during the calls and restored afterwards.
 */
package com.sap.engine.services.ejb.util.debug;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class LogTest {

  @Test
  void tracesAndReturnsTheThrowable() {
    // Info records pass; this class runs in a JVM of its own, before the location is made.
    System.setProperty("com.sap.tc.logging.severity", "300");
    // The real stream is kept so that the finally block can restore it even when an assertion
    // fails.
    PrintStream err = System.err;
    ByteArrayOutputStream errorLog = new ByteArrayOutputStream();
    ByteArrayOutputStream infoLog = new ByteArrayOutputStream();
    IllegalStateException failure = new IllegalStateException("broken bean");
    try {
      // Each call gets its own auto-flushing buffer, so the error output and the info output can
      // be checked separately.
      System.setErr(new PrintStream(errorLog, true));
      assertSame(failure, Log.traceError(failure));
      System.setErr(new PrintStream(infoLog, true));
      assertSame(failure, Log.traceInfo(failure));
    } finally {
      System.setErr(err);
    }
    assertTrue(errorLog.toString().startsWith("Error com.sap.engine.services.ejb: "), errorLog.toString());
    // The error output holds the exception's toString text; for the info output only the prefix is
    // checked.
    assertTrue(errorLog.toString().contains("java.lang.IllegalStateException: broken bean"), errorLog.toString());
    assertTrue(infoLog.toString().startsWith("Info com.sap.engine.services.ejb: "), infoLog.toString());
  }
}
