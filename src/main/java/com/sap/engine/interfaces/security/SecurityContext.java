package com.sap.engine.interfaces.security;

/**
 * The security service as other components see it: for an authentication stack, its policy
 * configuration context with the authentication that it configures.
 */
public interface SecurityContext {

  /**
   * Returns the same interface, so getAuthenticationContext is then called on the result.
   */
  public SecurityContext getPolicyConfigurationContext(String policyConfiguration);

  public AuthenticationContext getAuthenticationContext();

}
