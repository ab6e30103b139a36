package com.sap.engine.lib.security;

import java.security.CodeSource;
import java.security.Permissions;
import java.security.ProtectionDomain;

/**
 * A named protection domain of the engine whose permissions are a ProtectedPermissionCollection of
 * the same name.
 */
public class ProtectedProtectionDomain extends ProtectionDomain {

  /**
   * True for the domain of an application, false for the engine's own components.
   */
  public boolean isApplicationDomain = false;

  private String name;

  public ProtectedProtectionDomain(String name, CodeSource source) {
    // The domain starts with an empty Permissions inside a collection of the domain's name, which
    // ties the two.
    super(source, new ProtectedPermissionCollection(name, new Permissions()));
    this.name = name;
  }

  public String getName() {
    return name;
  }

}
