package com.sap.engine.lib.security.http;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 digest of HTTP Digest authentication and its hex form.
 */
public class DigestUtil {

  public static MessageDigest messageDigest() {
    try {
      // Every Java platform must offer MD5, so this catch is not expected to run.
      return MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e.toString());
    }
  }

  /**
   * The bytes as lower-case hex, two digits a byte.
   */
  public static String md5Encode(byte[] bytes) {
    StringBuffer hex = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      // Masking after the shift drops the sign bits; byte 0xab gives "ab", byte 0x05 gives "05".
      hex.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
      hex.append(Character.forDigit(bytes[i] & 0xf, 16));
    }
    return hex.toString();
  }

}
