package com.sap.engine.interfaces.security.userstore.context;

import javax.security.auth.Subject;

/**
 * The users of a user store.
 */
public interface UserContext {

  /**
   * The user of that name; an unknown user throws.
   */
  public UserInfo getUserInfo(String userName) throws SecurityException;

  /**
   * Puts the user's principals into the subject.
   */
  public void fillSubject(UserInfo user, Subject subject);

}
