package com.sap.engine.lib.security.CSI;

import javax.security.auth.callback.Callback;

/**
 * Asks the callback handler for the caller's CSI credential.
 */
public class CSICallback implements Callback {

  /**
   * Null until the handler sets it, so a caller must expect null.
   */
  private CSICredential credential = null;

  public CSICredential getCSICredential() {
    return credential;
  }

  public void setCSICredential(CSICredential credential) {
    this.credential = credential;
  }

}
