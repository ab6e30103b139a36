/*
 * Names the caller both as a CSI credential and as a principal, equal to another only by the same
 * exact name.
 */
package com.sap.engine.lib.security.CSI;

import java.security.Principal;

/**
 * CSI credential naming the caller; it is a principal itself.
 */
public class CSIPrincipalName extends CSICredential implements Principal {
  private String name = null;

  public CSIPrincipalName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * A subclass instance with the same name also compares equal; a null name throws
   * NullPointerException here and in hashCode.
   */
  public boolean equals(Object obj) {
    return (obj instanceof CSIPrincipalName) && name.equals(((CSIPrincipalName) obj).name);
  }

  public int hashCode() {
    return name.hashCode();
  }

  public String toString() {
    return name;
  }
}
