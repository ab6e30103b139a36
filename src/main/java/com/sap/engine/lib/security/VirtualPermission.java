/*
 * A permission keyed by a component name that implies every other VirtualPermission, whatever its
 * name, and never any other permission type.
 */
package com.sap.engine.lib.security;

import java.io.Serializable;
import java.security.Permission;

public final class VirtualPermission extends Permission implements Serializable {
  private String componentName;

  public VirtualPermission(String componentName) {
    super(componentName);
    this.componentName = componentName;
  }

  public VirtualPermission(String componentName, String actions) {
    super(componentName);
    this.componentName = componentName;
  }

  public void setName(String componentName) {
    this.componentName = componentName;
  }

  public String getComponentName() {
    return componentName;
  }

  public boolean implies(Permission p) {
    // Before returning true, a non-null name from this instance is written into the permission
    // being checked. For example, checking against a permission named "b" with "a" held here
    // renames the checked one to "a".
    if (p instanceof VirtualPermission) {
      if (componentName != null) {
        ((VirtualPermission)p).setName(componentName);
      }
      return true;
    }
    return false;
  }

  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null || obj.getClass() != this.getClass()) {
      return false;
    }
	return true;
  }

  public int hashCode() {
    return System.identityHashCode(this);
  }

  public String getActions() {
    return "";
  }
}
