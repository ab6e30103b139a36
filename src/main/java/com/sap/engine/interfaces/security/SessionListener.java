package com.sap.engine.interfaces.security;

/**
 * Told when the user of a security session logs out, or when the session is removed from this VM.
 */
public interface SessionListener {

  public void onUserLogOut();

  /**
   * Removal from this VM is reported apart from the user's logout.
   */
  public void onSessionLocallyRemoved();

}
