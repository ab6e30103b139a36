/*
 * Checks that one GZIPMultiOutputStream keeps a separate gzip stream for each registered target.
 * Writes, a mid-stream flush, finish and close each act only on the named target, and each
 * target's bytes unzip to exactly what was written to it.
 */
package com.sap.engine.lib.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import org.junit.jupiter.api.Test;

class GZIPMultiOutputStreamTest {

  /**
   * Unzips a whole byte array with the JDK reader, 256 bytes at a time.
   */
  private static byte[] gunzip(byte[] data) throws IOException {
    InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[256];
    int n;
    while ((n = in.read(buf)) != -1) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  @Test
  void eachTargetReadsBackWhatWasWrittenToIt() throws IOException {
    GZIPMultiOutputStream gzip = new GZIPMultiOutputStream();
    ByteArrayOutputStream first = new ByteArrayOutputStream();
    ByteArrayOutputStream second = new ByteArrayOutputStream();
    ByteArrayOutputStream never = new ByteArrayOutputStream();
    gzip.addStream(first, null, null);
    gzip.addStream(second, null, null);
    byte[] text = new byte[5000];
    for (int i = 0; i < text.length; i++) {
      // Cycles through eight letters and shifts them up by one every 700 bytes, so the 5000 bytes
      // are not one repeated pattern.
      text[i] = (byte) ("abcdefgh".charAt(i % 8) + i / 700);
    }
    gzip.write(first, text);
    gzip.write(second, 'x');
    gzip.flush(second);
    gzip.write(second, text, 10, 20);
    // never was not added, so writing to it leaves it empty.
    gzip.write(never, text);
    gzip.finish(first);
    gzip.close(second);

    assertArrayEquals(text, gunzip(first.toByteArray()));
    ByteArrayOutputStream expected = new ByteArrayOutputStream();
    expected.write('x');
    expected.write(text, 10, 20);
    assertArrayEquals(expected.toByteArray(), gunzip(second.toByteArray()));
    assertEquals(0, never.size());
    try {
      // After finish, that target's stream refuses further writes.
      gzip.write(first, text);
      fail("write after finish");
    } catch (IOException expectedFailure) {
      assertEquals("write beyond end of stream", expectedFailure.getMessage());
    }
  }
}
