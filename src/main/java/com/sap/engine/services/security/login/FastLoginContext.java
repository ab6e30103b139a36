package com.sap.engine.services.security.login;

import com.sap.engine.frame.core.thread.ThreadContext;
import com.sap.engine.interfaces.security.SecurityContextObject;
import com.sap.engine.services.security.SecurityServerFrame;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * The login context of an authentication stack. A login gives the subject a security session of the
 * pool, which the current engine thread then runs for.
 */
public class FastLoginContext extends LoginContext {

  /**
   * How long a security session is valid, in milliseconds; a negative period never ends.
   */
  public static long sessionExpirationPeriod = 24 * 60 * 60 * 1000L;

  private String stack;

  public FastLoginContext(String stack, Subject subject, CallbackHandler handler, Configuration configuration) throws LoginException {
    super(stack, subject, handler, configuration);
    this.stack = stack;
  }

  public void login() throws LoginException {
    // The session is added only after the modules accept the login; a failed login throws before
    // the pool changes.
    super.login();
    SecuritySession session = SecurityContext.getPool().add(getSubject(), stack);
    ThreadContext context = SecurityServerFrame.threadContext.getThreadContext();
    // Off an engine thread there is no thread context: the session is in the pool but no thread
    // runs for it.
    if (context != null) {
      ((SecurityContextObject) context.getContextObject("security")).setSession(session);
    }
  }

  /**
   * Logs the subject out and removes the session from the pool: with the other sessions of its
   * JSESSIONID when it has one and global logout is set.
   */
  public void logoutSession(SecuritySession session) throws LoginException {
    // If logout() throws, the session stays in the pool.
    logout();
    if (session.getJSESSIONID() != null) {
      SecurityContext.getPool().removeSessionsByJSESSIONID(session);
    } else {
      SecurityContext.getPool().removeSessions(session);
    }
  }

}
