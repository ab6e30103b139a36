package com.sap.engine.services.ejb.util.debug;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class LogTest {

  @Test
  void tracesAndReturnsTheThrowable() {
    PrintStream err = System.err;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setErr(new PrintStream(log, true));
    IllegalStateException failure = new IllegalStateException("broken bean");
    try {
      assertSame(failure, Log.traceError(failure));
      assertSame(failure, Log.traceInfo(failure));
    } finally {
      System.setErr(err);
    }
    assertTrue(log.toString().startsWith("Error com.sap.engine.services.ejb: "), log.toString());
    assertTrue(log.toString().contains("java.lang.IllegalStateException: broken bean"), log.toString());
  }
}
