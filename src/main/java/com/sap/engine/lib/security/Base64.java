package com.sap.engine.lib.security;

/**
 * Base64 encoding, as HTTP authentication headers carry it.
 */
public class Base64 {

  public static byte[] encode(byte[] data) {
    // Standard alphabet with '=' padding and no line breaks; every three input bytes give four
    // output bytes.
    return java.util.Base64.getEncoder().encode(data);
  }

}
