/*
 * Compares the MD5 from HashOutputStream and HashInputStream with the JDK MessageDigest for
 * several lengths. Data is fed as two blocks, byte by byte, and as 60-byte reads.
 */
package com.sap.engine.lib.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import org.junit.jupiter.api.Test;

class HashStreamsTest {

  @Test
  void digestEqualsTheJdkMd5ByteWiseAndInBlocks() throws Exception {
    // Lengths sit at MD5 padding edges: 55 bytes still fit in one 64-byte block with padding, 56
    // need a second block, 64 fill one exactly, and 0 and 700 cover empty and multi-block input.
    int[] sizes = {0, 55, 56, 64, 700};
    for (int s = 0; s < sizes.length; s++) {
      byte[] data = new byte[sizes[s]];
      for (int i = 0; i < data.length; i++) {
        data[i] = (byte) (i * 31 + 7);
      }
      byte[] expected = MessageDigest.getInstance("MD5").digest(data);

      HashOutputStream blocks = new HashOutputStream(new ByteArrayOutputStream());
      // Splitting after 3 bytes keeps the writes off block bounds; at length 0 both writes are
      // empty.
      blocks.write(data, 0, Math.min(3, data.length));
      blocks.write(data, Math.min(3, data.length), data.length - Math.min(3, data.length));
      assertArrayEquals(expected, blocks.hash(), "blocks of " + data.length);

      HashOutputStream bytes = new HashOutputStream(new ByteArrayOutputStream());
      for (int i = 0; i < data.length; i++) {
        bytes.write(data[i]);
      }
      assertArrayEquals(expected, bytes.hash(), "bytes of " + data.length);

      HashInputStream in = new HashInputStream(new ByteArrayInputStream(data));
      byte[] buf = new byte[60];
      while (in.read(buf) != -1) {
      }
      assertArrayEquals(expected, in.hash(), "read of " + data.length);
    }
  }
}
