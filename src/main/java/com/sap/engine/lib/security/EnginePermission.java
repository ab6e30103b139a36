package com.sap.engine.lib.security;

import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The base of the engine's own permissions. A domain that refuses one records its name on it, so
 * that whoever catches the refusal can tell which domain it was.
 */
public abstract class EnginePermission extends Permission {

  /**
   * Null until a domain records its name here.
   */
  private String impliesFailedDomain = null;

  public EnginePermission(String name) {
    super(name);
  }

  public void setImpliesFailedDomain(String domainName) {
    impliesFailedDomain = domainName;
  }

  public String getImpliesFailedDomain() {
    return impliesFailedDomain;
  }

  /**
   * Engine permissions are kept in a collection of their class, where a deny takes away every
   * granted one that it implies.
   */
  public PermissionCollection newPermissionCollection() {
    // The collection grants a permission when any added one implies it; an empty collection grants
    // nothing.
    return new PermissionCollection() {
      private Vector permissions = new Vector();

      public void add(Permission permission) {
        permissions.add(permission);
      }

      public boolean implies(Permission permission) {
        // Order of adding doesn't matter; the first permission that implies it ends the search.
        for (int i = 0; i < permissions.size(); i++) {
          if (((Permission) permissions.get(i)).implies(permission)) {
            return true;
          }
        }
        return false;
      }

      public Enumeration elements() {
        return permissions.elements();
      }
    };
  }

}
