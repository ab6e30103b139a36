package com.sap.engine.services.keystore.impl.security;

import java.security.PrivilegedExceptionAction;

/**
 * Code that the test defines in an application's or a service's protection domain: it runs the
 * test's current keystore call.
 */
public class AppCall implements PrivilegedExceptionAction {
  /**
   * Runs the call set last; each copy of this class differs only in its domain.
   */
  public Object run() throws Exception {
    return KeystoreServiceTest.call.run();
  }
}
