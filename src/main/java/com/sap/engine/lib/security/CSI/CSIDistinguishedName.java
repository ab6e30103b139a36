package com.sap.engine.lib.security.CSI;

import java.security.Principal;

/**
 * CSI credential holding a common name and a distinguished name principal.
 */
public class CSIDistinguishedName extends CSICredential {
  /**
   * Both fields are transient, so neither the principal nor the common name survives Java
   * serialization.
   */
  private transient Principal dn = null;
  private transient String commonName = null;

  public CSIDistinguishedName(String commonName,Principal dn) {
    this.dn = dn;
    this.commonName = commonName;
  }

  public Principal getDistinguishedName() {
    return dn;
  }

  public String getCommonName() {
    return commonName;
  }
}
