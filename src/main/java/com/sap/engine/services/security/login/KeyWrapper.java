package com.sap.engine.services.security.login;

import java.util.Arrays;

/**
 * A ticket as a cache key, equal by content.
 */
public class KeyWrapper {

  private byte[] key;

  public KeyWrapper(byte[] key) {
    // The array is stored as is; changing it after the wrapper is used as a key breaks lookups.
    this.key = key;
  }

  public byte[] getKey() {
    return key;
  }

  public boolean equals(Object obj) {
    return (obj instanceof KeyWrapper) && Arrays.equals(key, ((KeyWrapper) obj).key);
  }

  public int hashCode() {
    // Matches Arrays.equals, so wrappers of equal content hash alike.
    return Arrays.hashCode(key);
  }

}
