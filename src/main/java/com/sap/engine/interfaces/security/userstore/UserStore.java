/*
 * Gives access to the users of one user store.
 */
package com.sap.engine.interfaces.security.userstore;

import com.sap.engine.interfaces.security.userstore.context.UserContext;

/**
 * A user store.
 */
public interface UserStore {

  public UserContext getUserContext();

}
