package com.sap.engine.interfaces.security;

import com.sap.engine.interfaces.security.auth.SecuritySessionExtention;

/**
 * The security data that a thread carries: the security session it runs for.
 */
public interface SecurityContextObject {

  /**
   * The example casts the result to the login package's SecuritySession.
   */
  public SecuritySessionExtention getSession();

  public void setSession(SecuritySessionExtention session);

}
