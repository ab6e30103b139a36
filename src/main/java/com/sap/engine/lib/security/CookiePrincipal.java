package com.sap.engine.lib.security;

/**
 * The principal that an HTTP authentication cookie names.
 */
public class CookiePrincipal extends Principal {

  public CookiePrincipal(String name) {
    // Equal to any Principal of this package that has the same name, cookie or not.
    super(name);
  }

}
