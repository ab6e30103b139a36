/*
 * Gives a JAAS LoginContext for one subject and callback handler, through which one stack's
 * authentication runs; creating it may throw LoginException.
 */
package com.sap.engine.interfaces.security;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * The authentication of one authentication stack.
 */
public interface AuthenticationContext {

  public LoginContext getLoginContext(Subject subject, CallbackHandler handler) throws LoginException;

}
