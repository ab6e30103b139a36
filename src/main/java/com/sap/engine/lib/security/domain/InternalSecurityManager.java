/*
 * Makes getClassContext public so this package can read the classes on the current call stack,
 * using one instance created on first request and reused afterwards.
 */
package com.sap.engine.lib.security.domain;

class InternalSecurityManager extends SecurityManager {
  private static InternalSecurityManager internalSM;

  private InternalSecurityManager() {}

  public Class[] getClassContext() {
    return super.getClassContext();
  }

  public static InternalSecurityManager getInternalSecurityManager() {
    if (internalSM == null) {
      internalSM = new InternalSecurityManager();
    }
    return internalSM;
  }

}
