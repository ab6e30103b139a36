/*
 * Pumps a source stream through PipedSystemInputStream on its own thread. One test checks that a
 * reader gets every byte in order and then the end marker; the other checks that single-byte reads
 * against a full buffer stall neither side.
 */
package com.sap.engine.boot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import org.junit.jupiter.api.Test;

class PipedSystemInputStreamTest {

  @Test
  void bytesCrossTheRingBufferWrapInOrder() throws Exception {
    // Three full buffer lengths plus 17 make the ring wrap three times and end part-filled; i %
    // 251 gives a pattern in which a lost or repeated byte shows up.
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

  @Test
  void aReaderOfSingleBytesAndThePumpOfAFullBufferGoOn() throws Exception {
    final PipedSystemInputStream pipe = new PipedSystemInputStream(new ByteArrayInputStream(new byte[1 << 20]));
    Thread pump = new Thread(pipe);
    pump.setDaemon(true);
    pump.start();
    final int[] read = new int[1];
    Thread reader = new Thread() {
      public void run() {
        try {
          while (read[0] < (1 << 20)) {
            pipe.read();
            read[0]++;
          }
        } catch (IOException e) {
        }
      }
    };
    reader.setDaemon(true);
    reader.start();
    // Daemon threads and a 20-second timed join keep a stalled pump or reader from hanging the
    // run; the count then shows how far the reader got.
    reader.join(20000);
    assertEquals(1 << 20, read[0]);
  }
}
