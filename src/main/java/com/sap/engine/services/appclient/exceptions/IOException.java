package com.sap.engine.services.appclient.exceptions;

/**
 * An I/O failure of the deploy tools, with its message.
 */
public class IOException extends java.io.IOException {

  public IOException(String message) {
    // Extends java.io.IOException, so handlers of that type catch it too.
    super(message);
  }
}
