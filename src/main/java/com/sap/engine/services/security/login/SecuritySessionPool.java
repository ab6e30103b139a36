/*
 * Keeps the server's security sessions in two caches: one maps a login ticket (wrapped in
 * KeyWrapper) or a session number (boxed as Long) to its SecuritySession, the other maps a
 * JSESSIONID to a Vector of the sessions logged in under it. Sessions enter through add, which
 * runs a CreateSessionAction against this pool, and through the register methods. The unregister
 * and remove methods take sessions out, clear their tickets and mark them invalid. Logout by
 * JSESSIONID drains the whole Vector through removeSessions, and a global logout also notifies the
 * cluster through SecurityMessenger.
 */
package com.sap.engine.services.security.login;

import com.sap.engine.lib.util.cache.Cache;
import com.sap.engine.lib.util.cache.CacheGroup;
import com.sap.engine.services.security.SecurityServerFrame;
import com.sap.engine.services.security.cluster.SecurityMessenger;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.util.Iterator;
import java.util.Vector;

import javax.security.auth.Subject;

public class SecuritySessionPool {

  private static final Location TRACER = SecurityContext.TRACER;

  /**
   * Holds ticket keys and session-number keys side by side, so a session with a ticket is
   * reachable under two keys.
   */
  private Cache cache = null;
  /**
   * Values are Vectors of sessions; every lookup and change of this cache's entries happens inside
   * synchronized (jsessionidCache).
   */
  private Cache jsessionidCache = null;

  public SecuritySessionPool() { this(160); }

  public SecuritySessionPool(int size) {
    // Each cache gets its own CacheGroup, started by the server's thread context; only the ticket
    // and number cache gets a listener.
    CacheGroup cacheGroup = new CacheGroup();
    cache = new Cache(0, size, cacheGroup);
    cache.registerCacheListener(new CacheListenerImpl());
    SecurityServerFrame.threadContext.startThread(cacheGroup, true);

    cacheGroup = new CacheGroup();
    jsessionidCache = new Cache(0, size, cacheGroup);
    SecurityServerFrame.threadContext.startThread(cacheGroup, true);
  }

  SecuritySession add(Subject subject, String authStack) {
    // The action's run() is called directly on the caller's thread, and the action receives this
    // pool to register the new session into.
    return (SecuritySession)new CreateSessionAction(new SubjectWrapper(subject), authStack, this).run();
  }

  SecuritySession add(SubjectWrapper subject, String authStack) {
    return (SecuritySession)new CreateSessionAction(subject, authStack, this).run();
  }

  SecuritySession getSession(byte[] ticket) {
    SecuritySession result = (SecuritySession)cache.getByKey(new KeyWrapper(ticket));
    if (TRACER.beInfo()) TRACER.logT(Severity.INFO, "{0} found for security session ticket {1}", new Object[] {result, TicketGenerator.toString(ticket)});
    return result;
  }

  void registerSession(byte[] ticket, SecuritySession session) {
    if (TRACER.beInfo()) TRACER.logT(Severity.INFO, "Registering {0} for security session ticket {1}", new Object[] {session, TicketGenerator.toString(ticket)});

    // The shared anonymous session is compared by identity and never cached.
    if (session == SecurityContext.ANONYMOUS_SESSION) {
      if (TRACER.beInfo()) TRACER.logT(Severity.INFO, "Anonymous {0} - not to be registered", new Object[] {session});
      return;
    }

    if (ticket == null) {
      if (TRACER.beInfo()) TRACER.logT(Severity.INFO, "Null security session ticket - {0} not to be registered", new Object[] {session});
      return;
    }

    // A null session drops the ticket's mapping without touching any session object; otherwise the
    // session also records its ticket so later unregister and remove calls can find the key.
    if (session != null) {
      cache.addCache(new KeyWrapper(ticket), session);
      session.setTicket(ticket);
    } else {
      if (TRACER.beInfo()) TRACER.logT(Severity.INFO, "[Security session {0}] - remove it from cache", new Object[] {session});

      cache.remove(new KeyWrapper(ticket));
    }
  }

  void unregisterSession(byte[] ticket, SecuritySession session) {
    if (TRACER.beInfo()) TRACER.logT(Severity.INFO, "Unregistering {0} for security session ticket {1}", new Object[] {session, TicketGenerator.toString(ticket)});

    if (ticket == null) {
      if (TRACER.beInfo()) TRACER.logT(Severity.INFO, "Null security session ticket - nothing to unregister");
      return;
    }

    KeyWrapper ticketKey = new KeyWrapper(ticket);

    // The entry is read before removal so that the session actually cached under the ticket is the
    // one invalidated; the passed session is used only when the ticket had no entry.
    SecuritySession cahcedSession = (SecuritySession)cache.getByKey(ticketKey);

    cache.remove(ticketKey);

    if (cahcedSession == null) cahcedSession = session; // security session is not in cache.

    if (cahcedSession != null) {
      cahcedSession.setValid(false);
      cahcedSession.setTicket(null);
    }
  }

  /**
   * Reports the main cache's size, in which one session may sit under both its number key and its
   * ticket key.
   */
  int size() {
    return cache.allSize();
  }

  public void rekeySession(SecuritySession session, byte[] oldticket,
                           byte[] newticket) {
    if (TRACER.beInfo()) TRACER.logT(Severity.INFO, "Reregistering {0} from old security session ticket {1} to new security session ticket {2}", new Object[] {session, TicketGenerator.toString(oldticket), TicketGenerator.toString(newticket)});
    if (oldticket != null) {
      SecuritySession oldsession = getSession(oldticket);
      // The old ticket is dropped only when it is unmapped or maps to this same session, so a
      // ticket already reused by another session is left alone. session must be non-null whenever
      // oldticket maps to a session. The session itself stays valid and loses the old ticket.
      if ((oldsession == null)|| session.equals(oldsession)) {
        cache.remove(new KeyWrapper(oldticket));
        if (session != null) {
          session.setTicket(null);
        }
      }
    }
    // With a null session, the new ticket's entry is removed and whatever session it held is
    // invalidated.
    if (newticket != null) {
      if (session != null) {
        registerSession(newticket, session);
      } else {
        unregisterSession(newticket, session);
      }
    }
  }

  public Vector getValidSessions() {
    int  k          = 0; 
    Object[] keyArr = null;

    Vector result         = new Vector();
    SecuritySession value = null;

    // Keys are copied under the cache monitor and looked up outside it, so a key removed in
    // between yields null and is skipped. The k < size bound keeps the copy inside the array if
    // the iterator yields more keys than allSize reported.
    synchronized (cache) {
      int size = cache.allSize();
      keyArr = new Object[size];
      Iterator ci = cache.keyIterator();
      while ((k < size) && ci.hasNext()) {
        keyArr[k++] = ci.next();
      }
    }
    for (int i = 0; i < k; i++) {
      value = (SecuritySession)cache.getByKey(keyArr[i]);
      if (value != null) {
        // A session with number 7 and ticket T is found under both keys but added only once, since
        // contains compares with equals.
        if (value.isValid() && !result.contains(value)) {
          result.addElement(value);
        }
      }
    }
    
    return result;
  }

  public SecuritySession[] listSessions() {
    Vector sessions     = getValidSessions();
    SecuritySession[] result = new SecuritySession[sessions.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = (SecuritySession)sessions.elementAt(i);
    }
    return result;

  }

  void registerSession(SecuritySession session) {
    if (TRACER.beInfo()) TRACER.logT(Severity.INFO, "Registering {0} in the security session pool", new Object[] {session});
    if (session != SecurityContext.ANONYMOUS_SESSION) {
      // The number key shares the cache with ticket keys, so getValidSessions sees both.
      cache.addCache(new Long(session.getSessionNumber()), session);
    } else {
      if (TRACER.beInfo()) TRACER.logT(Severity.INFO, "Anonymous security session {0} - nothing to register", new Object[] {session});
    }
  }

  void unregisterSession(SecuritySession session) {
    if (TRACER.beInfo()) TRACER.logT(Severity.INFO, "Unregistering {0} from the security session pool", new Object[] {session});

    Long sessionNumberKey = new Long(session.getSessionNumber());

    SecuritySession cahcedSession = (SecuritySession)cache.getByKey(sessionNumberKey);

    cache.remove(sessionNumberKey);

    if (cahcedSession == null) cahcedSession = session; // security session is not in cache.

    String jsessionid = cahcedSession.getJSESSIONID();

    // The session leaves its JSESSIONID Vector, and the Vector's entry is dropped once it is empty
    // so no empty lists remain cached.
    if (jsessionid != null) {
      synchronized (jsessionidCache) {
        Vector logoutSessions = (Vector)jsessionidCache.getByKey(jsessionid);
        if (logoutSessions != null) {
          logoutSessions.remove(cahcedSession);
          if (logoutSessions.size() == 0) {
            jsessionidCache.remove(jsessionid);
          }
        }
      }
    }

    // Clears the ticket entry and invalidates the session; with a null ticket that call returns
    // early, so the session keeps its valid flag.
    unregisterSession(cahcedSession.getTicket(), cahcedSession);
  }

  public void removeSessions(SecuritySession session) {
    if (session == null) return;
    
    if (TRACER.beInfo()) TRACER.logT(Severity.INFO, "Removing security sessions for session number {0}", new Object[] {session});

    // The ticket comes from the passed session, while the steps below act on the cached one, which
    // may be a different object with the same number.
    byte[] ticketKey = session.getTicket();

    Long sessionNumberKey = new Long(session.getSessionNumber()); 

    SecuritySession cahcedSession = (SecuritySession)cache.getByKey(sessionNumberKey);

    if (cahcedSession == null) cahcedSession = session; // security session is not in cache.

    // The logoff is counted before the invalidation, which would count the session too.
    cahcedSession.monitorLogoffSession();

    cahcedSession.setValid(false);

    cache.remove(sessionNumberKey);

    if (ticketKey != null) {
      if (TRACER.beInfo()) TRACER.logT(Severity.INFO, "Removing security sessions for ticket {0} and session {1}", new Object[] {TicketGenerator.toString(ticketKey), cahcedSession});

      // Unlike unregisterSession, the ticket key is removed without checking which session it maps
      // to.
      cache.remove(new KeyWrapper(ticketKey));
      cahcedSession.setTicket(null);
    }

    // Logout listeners run only after the session is unreachable through the cache.
    cahcedSession.notifyListenersLogout();

    if (TRACER.beInfo()) TRACER.logT(Severity.INFO, "Security sessions removed for {0}", new Object[] {cahcedSession});
  }

  void registerSessionByJSESSIONID(SecuritySession session) {
    String jsessionid = session.getJSESSIONID();
    Vector logoutSessions = null;
    // Lookup and lazy creation happen under the lock so that two logins with the same JSESSIONID
    // share one Vector; a session added twice is listed twice.
    synchronized (jsessionidCache) {
      logoutSessions = (Vector)jsessionidCache.getByKey(jsessionid);
      if (logoutSessions == null) {
        logoutSessions = new Vector();
        jsessionidCache.addCache(jsessionid, logoutSessions);
      }
      logoutSessions.addElement(session);
    }
    if (TRACER.beInfo()) TRACER.logT(Severity.INFO, "{0} registered by JSESSIONID", new Object[] {session});
  }

  void removeSessionsByJSESSIONID(SecuritySession session) {
    if (TRACER.bePath()) TRACER.logT(Severity.PATH, "Entering removeSessionsByJSESSIONID(SecuritySession session)");

    String jsessionid = session.getJSESSIONID();

    Vector logoutSessions = null;
   
    // Under the lock, a global logout detaches the whole Vector, while a local one removes only
    // this session and drops the entry when the Vector empties.
    synchronized (jsessionidCache) {
      logoutSessions = (Vector)jsessionidCache.getByKey(jsessionid);
      if (session.isGlobalLogout()) {
        jsessionidCache.remove(jsessionid);
        if (TRACER.beInfo()) TRACER.logT(Severity.INFO, "All security sessions for {0} removed by  JSESSIONID {1}", new Object[] {session, SecuritySession.getJSESSIONIDLogPart(jsessionid)});
      } else if (logoutSessions != null) {
        logoutSessions.remove(session);
        if (logoutSessions.size() == 0) {
          jsessionidCache.remove(jsessionid);
        }
        if (TRACER.beInfo()) TRACER.logT(Severity.INFO, "{0} removed by JSESSIONID {1}", new Object[] {session, SecuritySession.getJSESSIONIDLogPart(jsessionid)});
      }
    }

    if (session.isGlobalLogout()) {
      if (logoutSessions != null) {
        if (TRACER.beInfo()) TRACER.logT(Severity.INFO, "Invalidate all security sessions for {0} by  JSESSIONID {1}", new Object[] {session, SecuritySession.getJSESSIONIDLogPart(jsessionid)});
        SecuritySession nextSession = null;
        // The detached Vector is drained from its end; removeSessions does not touch the
        // JSESSIONID cache, so each session is removed from the Vector explicitly, which is also
        // what ends the loop. If the Vector empties under another thread, lastElement throws and
        // the loop stops.
        while (logoutSessions.size() > 0) {
          try { nextSession = (SecuritySession)logoutSessions.lastElement(); } catch (Exception e) {
            if (TRACER.beWarning()) TRACER.traceThrowableT(Severity.WARNING, "{0} security sessions could not be removed from the cache", new Object[] {new Integer(logoutSessions.size())}, e);
            break;
          }
          removeSessions(nextSession);
          nextSession.setValid(false);
          logoutSessions.remove(nextSession);
        }
      }
      // The cluster is notified even when no Vector was found locally.
      SecurityMessenger.notifyGlobalLogout(jsessionid);

      if (TRACER.beInfo()) TRACER.logT(Severity.INFO, "All security sessions for {0} invalidated by  JSESSIONID {1}", new Object[] {session, SecuritySession.getJSESSIONIDLogPart(jsessionid)});
    } else {
      // Other sessions sharing this JSESSIONID stay valid.
      removeSessions(session);
      session.setValid(false);
    }

    if (TRACER.bePath()) TRACER.logT(Severity.PATH, "Exiting removeSessionsByJSESSIONID(SecuritySession session)");
  }

  public void removeSessionsByJSESSIONID(String jsessionid) {
    if (TRACER.bePath()) TRACER.logT(Severity.PATH, "Entering removeSessionsByJSESSIONID(String jsessionid)");

    Vector logoutSessions = null;

    synchronized (jsessionidCache) {
      logoutSessions = (Vector)jsessionidCache.getByKey(jsessionid);
      // The entry is removed whether or not it existed, and no SecurityMessenger call follows,
      // unlike the global path of the session-based variant.
      jsessionidCache.remove(jsessionid);
      if (TRACER.beInfo()) TRACER.logT(Severity.INFO, "All security sessions removed by  JSESSIONID {0}", new Object[] {SecuritySession.getJSESSIONIDLogPart(jsessionid)});
    }

    if (logoutSessions != null) {
      if (TRACER.beInfo()) TRACER.logT(Severity.INFO, "Invalidate all security sessions by JSESSIONID {0}", new Object[] {SecuritySession.getJSESSIONIDLogPart(jsessionid)});
      SecuritySession nextSession = null;
      while (logoutSessions.size() > 0) {
        try { nextSession = (SecuritySession)logoutSessions.lastElement(); } catch (Exception e) {
          if (TRACER.beWarning()) TRACER.traceThrowableT(Severity.WARNING, "{0} security sessions could not be removed from the cache", new Object[] {new Integer(logoutSessions.size())}, e);
          break;
        }
        removeSessions(nextSession);
        nextSession.setValid(false);
        logoutSessions.remove(nextSession);
      }
      if (TRACER.beInfo()) TRACER.logT(Severity.INFO, "All security sessions invalidated by JSESSIONID {0}", new Object[] {SecuritySession.getJSESSIONIDLogPart(jsessionid)});
    }

    if (TRACER.bePath()) TRACER.logT(Severity.PATH, "Exiting removeSessionsByJSESSIONID(String jsessionid)");
  }

}
