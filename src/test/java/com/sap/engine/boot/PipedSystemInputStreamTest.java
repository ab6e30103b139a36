package com.sap.engine.boot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import org.junit.jupiter.api.Test;

class PipedSystemInputStreamTest {

  @Test
  void bytesCrossTheRingBufferWrapInOrder() throws Exception {
    byte[] data = new byte[3 * PipedSystemInputStream.SIZE + 17];
    for (int i = 0; i < data.length; i++) {
      data[i] = (byte) (i % 251);
    }
    PipedSystemInputStream pipe = new PipedSystemInputStream(new ByteArrayInputStream(data));
    new Thread(pipe).start();
    byte[] read = new byte[data.length];
    int total = 0;
    while (total < data.length) {
      total += pipe.read(read, total, Math.min(700, data.length - total));
    }
    assertArrayEquals(data, read);
    assertEquals(0xFF, pipe.read(), "the end of the source is marked");
  }
}
