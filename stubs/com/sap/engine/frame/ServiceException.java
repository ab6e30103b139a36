/*
 * Stand-in for the engine kernel's service API (com.sap.engine.frame): a service that cannot start
 * throws it with a message key and its arguments.
 */
package com.sap.engine.frame;

public class ServiceException extends Exception {

  public ServiceException(String message) {
    super(message);
  }

  public ServiceException(String key, Object[] args, Throwable cause) {
    super(key, cause);
  }
}
