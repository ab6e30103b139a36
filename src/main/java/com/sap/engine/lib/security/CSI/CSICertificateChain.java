package com.sap.engine.lib.security.CSI;

import java.security.cert.X509Certificate;

/**
 * CSI credential holding the caller's certificate chain, the caller's own certificate first.
 */
public class CSICertificateChain extends CSICredential {
  /**
   * Transient, so a deserialized credential holds no chain and returns null.
   */
  private transient X509Certificate[] chain = null;

  public CSICertificateChain(X509Certificate[] chain) {
    this.chain = chain;
  }

  public X509Certificate[] getCertificateChain() {
    return chain;
  }
}
