package com.sap.engine.services.security.exceptions;

/**
 * A refusal of the security service, with its message key.
 */
public class BaseSecurityException extends SecurityException {

  public BaseSecurityException(String key) {
    // The message is the key, not the text to show.
    super(key);
  }

}
