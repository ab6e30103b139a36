package com.sap.engine.services.security.login;

/**
 * What the security sessions share: the tracer (TRACER, declared in LoginTrace), the anonymous
 * session and the session pool.
 */
public class SecurityContext extends LoginTrace {

  /**
   * The session of no authentication: no principal, no subject, never expiring.
   */
  public static final SecuritySession ANONYMOUS_SESSION = new SecuritySession(null, null, null);

  private static SecuritySessionPool pool = null;

  /**
   * The pool of the security service, created on first use.
   */
  public static synchronized SecuritySessionPool getPool() {
    // The method is synchronized, so concurrent first callers share one pool.
    if (pool == null) {
      pool = new SecuritySessionPool();
    }
    return pool;
  }

}
