package com.sap.engine.interfaces.security;

import com.sap.engine.interfaces.security.userstore.UserStoreFactory;

/**
 * The security service as other components see it: the user stores and, for an authentication
 * stack, its policy configuration context with the authentication that it configures.
 */
public interface SecurityContext {

  public UserStoreFactory getUserStoreContext();

  public SecurityContext getPolicyConfigurationContext(String policyConfiguration);

  public AuthenticationContext getAuthenticationContext();

}
