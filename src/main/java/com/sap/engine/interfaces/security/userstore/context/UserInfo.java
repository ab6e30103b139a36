package com.sap.engine.interfaces.security.userstore.context;

import java.security.Principal;

/**
 * A user of a user store.
 */
public interface UserInfo {

  /**
   * The principal that stands for this user.
   */
  public Principal getPrincipal();

}
