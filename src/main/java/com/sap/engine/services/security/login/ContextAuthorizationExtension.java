package com.sap.engine.services.security.login;

import java.util.Hashtable;

/**
 * The authorization cache of one security session, used by the authorization providers.
 */
public class ContextAuthorizationExtension {

  private Hashtable authorizationCache = new Hashtable();

  public Hashtable getAuthorizationCache() {
    return authorizationCache;
  }

}
