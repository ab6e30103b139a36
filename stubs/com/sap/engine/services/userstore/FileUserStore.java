/*
 * Stand-in for the user store behind com.sap.engine.interfaces.security.userstore: the users and
 * their principals read from a properties file, a line a user: "name=principal,principal,...".
 * The user's own name is its principal; the listed ones are added to its subject.
 */
package com.sap.engine.services.userstore;

import com.sap.engine.interfaces.security.userstore.UserStore;
import com.sap.engine.interfaces.security.userstore.UserStoreFactory;
import com.sap.engine.interfaces.security.userstore.context.UserContext;
import com.sap.engine.interfaces.security.userstore.context.UserInfo;
import com.sap.engine.lib.security.Principal;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;
import javax.security.auth.Subject;

public class FileUserStore implements UserStoreFactory, UserStore, UserContext {

  private Properties users = new Properties();

  public FileUserStore(String file) throws IOException {
    FileInputStream in = new FileInputStream(file);
    try {
      users.load(in);
    } finally {
      in.close();
    }
  }

  public UserStore getActiveUserStore() {
    return this;
  }

  public UserContext getUserContext() {
    return this;
  }

  public UserInfo getUserInfo(final String userName) throws SecurityException {
    if (users.getProperty(userName) == null) {
      throw new SecurityException("No user " + userName);
    }
    return new UserInfo() {
      public java.security.Principal getPrincipal() {
        return new Principal(userName);
      }
    };
  }

  public void fillSubject(UserInfo user, Subject subject) {
    String name = user.getPrincipal().getName();
    subject.getPrincipals().add(user.getPrincipal());
    StringTokenizer principals = new StringTokenizer(users.getProperty(name, ""), ", ");
    while (principals.hasMoreTokens()) {
      subject.getPrincipals().add(new Principal(principals.nextToken()));
    }
  }
}
