/*
 * Unchecked exception that carries either a message or a boolean's text.
 */
package com.sap.engine.services.ejb.util.debug;

public class AssertionError extends RuntimeException {

  public AssertionError(String s) {
    super(s);
  }

  public AssertionError(boolean val) {
    super(val + "");
  }

}
