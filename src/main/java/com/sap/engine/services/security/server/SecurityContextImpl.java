/*
 * Implements the security context as a root and its children. The public constructor builds the
 * root from the service properties and records it in a static field. getPolicyConfigurationContext
 * makes a child for a stack name that shares the root's properties and user store. A child's
 * AuthenticationContext creates FastLoginContexts of its stack. The shared Configuration turns the
 * property "stack.<name>" into REQUIRED login module entries when a name is looked up.
 */
package com.sap.engine.services.security.server;

import com.sap.engine.interfaces.security.AuthenticationContext;
import com.sap.engine.interfaces.security.SecurityContext;
import com.sap.engine.interfaces.security.userstore.UserStoreFactory;
import com.sap.engine.services.security.login.FastLoginContext;
import com.sap.engine.services.userstore.FileUserStore;

import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * The security service's context: the root one, with the user store, and one for each
 * authentication stack, whose login contexts are FastLoginContexts of that stack. A stack is the
 * service property "stack.<name>" listing its login module classes, each REQUIRED.
 */
public class SecurityContextImpl implements SecurityContext {

  /**
   * Replaced by each call of the public constructor; null until the first one.
   */
  private static SecurityContextImpl root = null;

  private Properties properties;
  private UserStoreFactory userStore = null;
  private String stack = null;

  /**
   * The root context; the users come from the file that the property "UserStoreFile" names.
   */
  public SecurityContextImpl(Properties properties) throws IOException {
    this.properties = properties;
    String users = properties.getProperty("UserStoreFile");
    // Without UserStoreFile the user store stays null, and getUserStoreContext returns null for
    // the root and its children.
    if (users != null) {
      userStore = new FileUserStore(users);
    }
    root = this;
  }

  private SecurityContextImpl(SecurityContextImpl root, String stack) {
    this.properties = root.properties;
    this.userStore = root.userStore;
    this.stack = stack;
  }

  public static SecurityContextImpl getRoot() {
    return root;
  }

  public UserStoreFactory getUserStoreContext() {
    return userStore;
  }

  public SecurityContext getPolicyConfigurationContext(String policyConfiguration) {
    // A new child is built on each call; called on a child, it passes along the same shared
    // properties and user store.
    return new SecurityContextImpl(this, policyConfiguration);
  }

  public AuthenticationContext getAuthenticationContext() {
    return new AuthenticationContext() {
      public LoginContext getLoginContext(Subject subject, CallbackHandler handler) throws LoginException {
        return new FastLoginContext(stack, subject, handler, configuration);
      }
    };
  }

  private final Configuration configuration = new Configuration() {
    public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
      String modules = properties.getProperty("stack." + name);
      if (modules == null) {
        return null;
      }
      // Commas and spaces both separate names, and empty tokens are skipped: "a.A, b.B" yields two
      // entries, while an empty value yields an empty array rather than null.
      StringTokenizer names = new StringTokenizer(modules, ", ");
      AppConfigurationEntry[] entries = new AppConfigurationEntry[names.countTokens()];
      for (int i = 0; i < entries.length; i++) {
        entries[i] = new AppConfigurationEntry(names.nextToken(), AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, new HashMap());
      }
      return entries;
    }
  };

}
