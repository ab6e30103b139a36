/*
 * Checks that DoublePrintStream sends print, println and raw write calls to both wrapped streams
 * in the same order, so both buffers end with identical text.
 */
package com.sap.engine.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class DoublePrintStreamTest {

  @Test
  void writesToBothStreams() {
    ByteArrayOutputStream one = new ByteArrayOutputStream();
    ByteArrayOutputStream two = new ByteArrayOutputStream();
    DoublePrintStream out = new DoublePrintStream(new PrintStream(one), new PrintStream(two));
    out.print("a");
    out.println(42);
    out.write('z');
    out.flush();
    assertEquals("a42" + System.lineSeparator() + "z", one.toString());
    assertEquals(one.toString(), two.toString());
  }
}
