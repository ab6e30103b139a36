package com.sap.engine.services.dbpool.exceptions;

/**
 * A refusal of the connection pool, with its message key.
 */
public class BaseSecurityException extends javax.resource.spi.SecurityException {

  /**
   * The key becomes the exception message as given, not a resolved text.
   */
  public BaseSecurityException(String key) {
    super(key);
  }

}
