package com.sap.engine.services.security.login;

import java.util.HashSet;

/**
 * The session numbers whose sessions are revoked: a ticket of one gives the anonymous session.
 */
public class SecuritySessionRevocationPool {

  private static final SecuritySessionRevocationPool instance = new SecuritySessionRevocationPool();

  /**
   * Numbers are only added here; the set never shrinks.
   */
  private HashSet revoked = new HashSet();

  public static SecuritySessionRevocationPool getInstance() {
    return instance;
  }

  public synchronized void revokeSession(long sessionNumber) {
    // Longs are equal by value, so the new Long in isSessionRevoked finds this one.
    revoked.add(new Long(sessionNumber));
  }

  public synchronized boolean isSessionRevoked(long sessionNumber) {
    return revoked.contains(new Long(sessionNumber));
  }

}
