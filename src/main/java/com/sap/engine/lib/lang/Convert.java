/*
 * Packs ints, longs and strings into byte arrays and reads ints back, little-endian throughout:
 * the lowest byte always sits at the lowest offset.
 */
package com.sap.engine.lib.lang;

/**
 * Conversions between numbers or strings and byte arrays, low byte first.
 */
public class Convert {

  /**
   * Masking each byte with 0xff stops sign extension; bytes 0x01, 0x00, 0x00, 0x80 give
   * 0x80000001, which is negative.
   */
  public static int byteArrToInt(byte[] arr, int off) {
    return (arr[off] & 0xff) | ((arr[off + 1] & 0xff) << 8) | ((arr[off + 2] & 0xff) << 16) | ((arr[off + 3] & 0xff) << 24);
  }

  public static void writeIntToByteArr(byte[] arr, int off, int value) {
    arr[off] = (byte) value;
    arr[off + 1] = (byte) (value >>> 8);
    arr[off + 2] = (byte) (value >>> 16);
    arr[off + 3] = (byte) (value >>> 24);
  }

  /**
   * Writes eight bytes: the low int at off and the high int at off + 4.
   */
  public static void writeLongToByteArr(byte[] arr, int off, long value) {
    writeIntToByteArr(arr, off, (int) value);
    writeIntToByteArr(arr, off + 4, (int) (value >>> 32));
  }

  /**
   * Two bytes a char, low byte first.
   */
  public static void writeUStringToByteArr(byte[] arr, int off, String value) {
    // Writes 2 * length bytes with no length prefix or terminator, so the caller sizes arr and
    // records the length.
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      arr[off + 2 * i] = (byte) c;
      arr[off + 2 * i + 1] = (byte) (c >>> 8);
    }
  }
}
