package com.sap.engine.services.security.exceptions;

/**
 * A call of the security service in a state that does not allow it, with its message key.
 */
public class BaseIllegalStateException extends IllegalStateException {

  public BaseIllegalStateException(String key) {
    // The message is the key, not the text to show.
    super(key);
  }

}
