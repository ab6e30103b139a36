package com.sap.engine.lib.security;

import java.security.Permission;
import java.security.ProtectionDomain;
import java.util.Vector;

/**
 * Every ProtectedPermissionCollection grants this permission and adds its domain to it, so a check
 * of it collects the domains that imply it.
 */
public class DomainsEnumerationPermission extends Permission {

  private Vector domains = new Vector();

  public DomainsEnumerationPermission() {
    super("domains");
  }

  public void addProtectionDomain(ProtectionDomain domain) {
    domains.add(domain);
  }

  public boolean implies(Permission permission) {
    // Implies every permission of this class and nothing else, whatever domains either holds.
    return permission instanceof DomainsEnumerationPermission;
  }

  public boolean equals(Object obj) {
    // All instances are equal, as they share the name "domains"; hashCode agrees.
    return obj instanceof DomainsEnumerationPermission;
  }

  public int hashCode() {
    return getName().hashCode();
  }

  public String getActions() {
    return "";
  }

}
