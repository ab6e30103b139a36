package com.sap.engine.interfaces.security.userstore;

/**
 * The user stores of the engine.
 */
public interface UserStoreFactory {

  /**
   * Of the engine's user stores, the one in use.
   */
  public UserStore getActiveUserStore();

}
