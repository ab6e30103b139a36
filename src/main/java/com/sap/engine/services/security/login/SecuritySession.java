package com.sap.engine.services.security.login;

import com.sap.engine.boot.SystemProperties;
import com.sap.engine.frame.core.thread.ThreadContext;
import com.sap.engine.interfaces.security.AuthenticationContext;
import com.sap.engine.interfaces.security.SecurityContextObject;
import com.sap.engine.interfaces.security.SessionListener;
import com.sap.engine.interfaces.security.auth.SecuritySessionExtention;
import com.sap.engine.services.security.SecurityServerFrame;
import com.sap.engine.services.security.exceptions.BaseIllegalStateException;
import com.sap.engine.services.security.exceptions.BaseSecurityException;
import com.sap.engine.services.security.login.monitor.MonitorTable;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;
import com.sap.util.monitor.jarm.IMonitor;
import com.sap.util.monitor.jarm.TaskMonitor;

import java.lang.ref.WeakReference;
import java.security.Principal;
import java.util.Date;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

/**
 * This class represents a security session. It holds the information about a single J2EE engine security session such as session number, creation time, principal etc.
 *
 */
public class SecuritySession implements SecuritySessionExtention {

  static final long serialVersionUID = 9150184898356412448L;

  private static final String MON_LOGOUT_REQUEST = "AppServer:Security:LogoutSession";
  private static final String MON_COMPONENT_LOGOUT = MON_LOGOUT_REQUEST+":SecuritySession:logout";
  
  /**
   * Whether the current JVM is a server.
   */
  private static final boolean inServer = SystemProperties.getBoolean("server");
  /**
   * Current system tracer. Used for logging/tracing of the exceptional situations and different events.
   */
  private static final Location TRACER = SecurityContext.TRACER;
  /**
   * Index used to generate session numbers. 
   */
  private static long index = 0; 
  
  /**
   * True, if the expiration period has been determined already.
   */
  private boolean isExpirationPeriodDetermined = false;
  
  /**
   * Is this session still valid, i.e. assigned to a user.
   */
  private boolean isValid = true;
  /**
   * The session number assigned automatically to the session when it is created.
   */
  private long sessionNumber = -1;
  /**
   * The time when the session was accessed last time.
   */
  private long lastAccessed = -1;
  /**
   * The expiration period of the session in milliseconds.
   */
  private long expirationPeriod = 0;
  /**
   * The time when the session was created.
   */
  private long creationTime = -1;
  /**
   * Security ticket assigned to this session.
   */
  private byte[] ticket = null;
  /**
   * The principal representing the user assigned to this session. Is null, for anonymous session.
   */
  private Principal principal = null;  
  /**
   * String representing the authentication stack used to get this session. Is null, for anonymous session.
   */
  private String authentication = null;
  /**
   * This is the external JSESSIONID used for logout purposes.
   */
  private String JSESSIONID = null;
  /**
   * True, if global logout is enebled for this session, false otherwise.
   */
  private boolean globalLogoutEnabled = true;
  
  /**
   * True if the current session has been logged off, invalidated or expired and its data is already monitored, false otherwise.
   */
  private boolean sessionAlreadyMonitored = false;
  /**
   * The JAAS subject representing the user assigned to this session. Is null, for anonymous session.
   */
  private transient Subject subject = null;  
  
  /**
   * Object used to extend the security; contains access to all user authorizations cache.
   */
  protected transient ContextAuthorizationExtension authorizationExtension = null;

  /**
   * Creates a new security session for a given principal and subject received during the authentication.
   * @param principal the principal to assign to this session.
   * @param subject JAAS Subject representing this authetnticated user.
   * @param authentication security stack parameter used during the authentication phase.
   */
  SecuritySession(Principal principal, Subject subject, String authentication) {
    // Locking on the class object keeps the shared counter from handing the same number to two
    // sessions created at the same time.
    synchronized (getClass()) {
      this.sessionNumber = index++;
    }
    this.creationTime = System.currentTimeMillis();
    this.lastAccessed = this.creationTime;
    this.subject = subject;
    this.principal = principal;
    this.authentication = authentication;
    // This must run after authentication is assigned, because a null authentication is what marks
    // the session as anonymous.
    setAnonymousExpirationPeriod();
    // Only authenticated sessions are counted; see monitorNewSession.
    monitorNewSession();
    if (TRACER.beInfo()) {
      TRACER.logT(Severity.INFO, "Security session created with session number {0}, creation time {1}, principal " +
          "{2}, subject {3} and authentication {4}", new Object[]{new Long(sessionNumber), new Date(creationTime), principal, subject, authentication});
    }
  }

  /**
    * Creates a new security session for a given principal.
    * @param principal the principal to assign to this session.
    */
  SecuritySession(long sessionNumber, long creationTime, Principal principal, Subject subject, String authentication) {
    // Here the caller supplies the number and creation time, so the shared counter is not
    // advanced. Only lastAccessed is set to now.
    this.sessionNumber = sessionNumber;
    this.creationTime = creationTime;
    this.lastAccessed = System.currentTimeMillis();
    this.subject = subject;
    this.principal = principal;
    this.authentication = authentication;
    setAnonymousExpirationPeriod();
    monitorNewSession();
    if (TRACER.beInfo()) {
      TRACER.logT(Severity.INFO, "Security session created with session number {0}, creation time {1}, principal " +
          "{2}, subject {3} and authentication {4}", new Object[]{new Long(sessionNumber), new Date(creationTime), principal, subject, authentication});
    }
  }

  /** 
   * Compares two <code>SecuritySession</code> objects for equality.
   * @param   alien   the other <code>SecuritySession</code> object with which to compare.
   * @return  <code>true</code> if this session object is the same as the <i>alien</i> object;
   *          <code>false</code> otherwise.
   */ 
  public boolean equals (Object alien) {
    if (alien == null) {
      return false;
    }

    try {
      // Two sessions are equal when they share number, creation time and principal name. Other
      // fields such as subject or ticket are ignored.
      SecuritySession session = (SecuritySession) alien;
      if (sessionNumber != session.sessionNumber) {
        return false;
      }

      if (creationTime != session.creationTime) {
        return false;
      }

      if ((principal == null || session.principal == null) ? principal != session.principal
          : !principal.getName().equals(session.principal.getName())) {
        return false;
      }

      return true;
    }
    catch (ClassCastException cce) {
      return false;
    }
  }

  /**
   * Returns the session number of this security session.
   *
   * @return the session number.
   */
  public long getSessionNumber() {
    return sessionNumber;
  }

  /**
   * Returns the expiration period for this session. Negative number means the session will never expire.
   *
   * @return the session's expiration period.
   */
  public long getExpirationPeriod() {
    // The value is read once and cached. If the read throws, the previous value is returned (0 at
    // first) and the read is retried on the next call. Anonymous sessions have already been marked
    // as determined with -1, so they never read it.
    if (!isExpirationPeriodDetermined) {
      try {
        expirationPeriod = FastLoginContext.sessionExpirationPeriod;
        isExpirationPeriodDetermined = true;
      }
      catch (Throwable t) {
        if (TRACER.beWarning()) {
          TRACER.traceThrowableT(Severity.WARNING, "Could not get expiration period of {0}", new Object[]{this}, t);
        }
      }
    }
    return expirationPeriod;
  }  

  /**
   * Returns the time when the session was accessed for the last time.
   *
   * @return the last accessed time.
   */
  public long getLastAccessed() {
    return lastAccessed;
  }
  
  /**
   * Returns the time when this session was created.
   *
   * @return the creation time.
   */        
  public long getCreationTime() {
    return creationTime;
  }

  /**
   * Returns the principal representing the user assigned to this session.
   *
   * @return the principal assigned to the session.
   */                    
  public Principal getPrincipal() {
    return principal;
  }
  
  /**
   * Returns JAAS Subject assigned to this session.
  */  
  public Subject getSubject() {
    return subject;
  }

  /**
   * Returns the security ticket assigned to this session.
   *
   * @return the security ticket of this session.
   */                    
  public byte[] getTicket() {
    return ticket;
  }
  
  /**
   * Returns the authentication configuration, used during the authentication, that resulted in creating this session.
   *
   * @return the authentication configuration, used during the authentication.
   */
  public String getAuthenticationConfiguration() {
    return authentication;
  }
  
  /**
   * Returns the context authorization extension object associated with this session.
   * The authorization extension provides access to the session specific authorization cache, used by authorization providers.
   * If there is no context authorization extension associated with this session yet, a new one is created.
   *
   * @return context authorization extension object associated with this session.
   */
  public ContextAuthorizationExtension getAuthorizationExtension() {
    if (authorizationExtension == null) {
      authorizationExtension = new ContextAuthorizationExtension();
    }
    return authorizationExtension;
  }  

  /**
   * Logs out this user from the system.
   *
   * @param authStackName security stack which will be used to logout this session.
   * @param handler callback handler used to extract the credentials necessary for the authentication.
   * @throws LoginException if the logout fails.
   */
  public void logout(String authStackName, CallbackHandler handler) throws LoginException {
    IMonitor monitor = null;
    try {
      monitor = TaskMonitor.getRequestMonitor(null, MON_LOGOUT_REQUEST);
      monitor.startComponent(MON_COMPONENT_LOGOUT);
      // Logout is refused outside a server JVM.
      if (!SystemProperties.getBoolean("server")) {
        throw new BaseIllegalStateException("security_1025");
      }

      if (TRACER.beInfo()) {
        TRACER.logT(Severity.INFO, "Logout {0}", new Object[]{this});
      }
      com.sap.engine.interfaces.security.SecurityContext securityContext = SecurityServerFrame.getSecurityContext();
      securityContext = securityContext.getPolicyConfigurationContext(authStackName);
      AuthenticationContext authenticationContext = securityContext.getAuthenticationContext();
      // The login context returned for the stack must be a FastLoginContext, because logoutSession
      // is defined there.
      FastLoginContext loginContext = (FastLoginContext)authenticationContext.getLoginContext(subject, handler);
      try {
        loginContext.logoutSession(this);
      }
      catch (LoginException le) {
        if (TRACER.beWarning()) {
          TRACER.traceThrowableT(Severity.WARNING, "Could not logout {0}", new Object[]{this}, le);
        }
        throw le;
      }
      if (TRACER.beInfo()) {
        TRACER.logT(Severity.INFO, "{0} logged out", new Object[]{this});
      }
    } finally {
      // The component and the request are ended on every path, including when a LoginException is
      // rethrown.
      monitor.endComponent(MON_COMPONENT_LOGOUT);
      monitor.endRequest(MON_LOGOUT_REQUEST);
    }
  }
  
  /**
   * Notifies all registered listeners for the user logout event and removes all listeners of this session.
   */
  void notifyListenersLogout() { 
    if (TRACER.beInfo()) {
      TRACER.logT(Severity.INFO, "Notifying listeners aboug user logout on {0}", new Object[]{this});
    }
    Vector listeners = null;
    // The listeners are removed before they are notified, so a repeated call finds none and
    // returns early.
    listeners = SessionListenersHolder.removeSessionListeners(new Long(this.getSessionNumber())); 
    if(listeners == null) {
      return;
    }
    // The session currently set on this thread is saved, because listener callbacks may replace
    // it. It is restored after the loop.
    ThreadContext currentThreadContext = SecurityServerFrame.threadContext.getThreadContext();
    SecurityContextObject securityContext = (SecurityContextObject) currentThreadContext.getContextObject("security");
    SecuritySession loginSession = null;
    if (securityContext != null) {
      loginSession = (SecuritySession) securityContext.getSession();
    }    
    WeakReference   wr = null; 
    SessionListener listener = null;
    // A listener that throws is logged and skipped, and the remaining listeners are still
    // notified. Entries whose weak reference was cleared are skipped.
    for(int i = 0; i < listeners.size(); i++) {
      try {
        wr = (WeakReference)listeners.elementAt(i);
        if (wr == null) {
          continue;
        }
        listener = (SessionListener)wr.get();
        if (listener == null) {
          continue;
        }
        if (TRACER.beDebug()) {
          TRACER.logT(Severity.DEBUG, "Notifying listener {0} of {1} about user logout", new Object[]{toString(listener), this});
        }
        listener.onUserLogOut();
      }
      catch(Exception e) {
        if (TRACER.beWarning()) {
          TRACER.traceThrowableT(Severity.WARNING, "Could not notify listener {0} of {1} about user logout", new Object[]{toString(listener), this}, e);
        }
      }
    }
    // This puts back the session that was current before the listeners ran.
    if (securityContext != null) {
      securityContext.setSession(loginSession);
    }
    if (TRACER.beDebug()) {
      TRACER.logT(Severity.DEBUG, "Listeners of {0} notified about user logout", new Object[]{this});
    }    
  }  
  
  /**
   * Removes this session from the VM. Detaches all session listener references registered for this session.
   */
  public void expire () {
    if (!inServer) {
      return;
    }
    if (TRACER.beInfo()) {
      TRACER.logT(Severity.INFO, "Expiring {0}", new Object[]{this});
    }
    // The shared anonymous session is never expired.
    if (this == SecurityContext.ANONYMOUS_SESSION) {
      if (TRACER.beInfo()) {
        TRACER.logT(Severity.INFO, "Attempt to expire anonymous {0}", new Object[]{this});
      }
      return;
    }
    Vector keyListeners = null; 
    WeakReference weakRef = null;
    SessionListener listener = null;
    // Removing the listeners here means a second expire does not notify them again.
    keyListeners = SessionListenersHolder.removeSessionListeners(new Long(sessionNumber));
    if (keyListeners != null) {
      for(int i = 0; i < keyListeners.size(); i++) {
        try {
          weakRef = (WeakReference)keyListeners.elementAt(i);
          listener = (SessionListener)weakRef.get();
          if (listener != null) {
            if (TRACER.beInfo()) {
              TRACER.logT(Severity.INFO, "Notifying listener {0} of {1} being removed from VM", new Object[]{toString(listener), this});
            }
            listener.onSessionLocallyRemoved();
          }
        }
        catch(Exception e) {
          if (TRACER.beWarning()) {
            TRACER.traceThrowableT(Severity.WARNING, "Could not notify listener {0} of {1} being removed from VM", new Object[]{toString(listener), this}, e);
          }
        }
      }
      if (TRACER.beInfo()) {
        TRACER.logT(Severity.INFO, "Session listeners notified of {0} being removed from VM", new Object[]{this});
      }
    }
    SecuritySessionPool pool = SecurityContext.getPool();
    // The timeout counter changes only if no earlier logoff or invalidation has already been
    // counted for this session; it is counted before the invalidation, which would count it too.
    monitorTimeoutSession();
    // The session is marked invalid before it leaves the pool.
    setValid(false);
    if (pool != null) {
      pool.unregisterSession(this);
    }
  }

  /**
   * Returns whether the session is valid. A session whose expiration period has passed is expired or invalidated.
   *
   */
  public boolean isValid() {
    // A session expires by creation time plus period, not by last access, so calling setAccessed
    // does not extend it. A negative period means the session never expires. For example, with
    // creation at 1000 and a period of 500, the session turns invalid on any check at or after
    // 1500. In a server JVM the full expire path runs, which detaches listeners and unregisters
    // the session from the pool. Elsewhere only the flag is cleared, counted as a timeout.
    if (isValid && getExpirationPeriod() >= 0 && creationTime + getExpirationPeriod() <= System.currentTimeMillis()) {
      if (inServer) {
        expire();
      } else {
        monitorTimeoutSession();
        setValid(false);
      }
    }
    return isValid;
  }
  
  /**
   * Changes the validity of this session.
   *
   * @param valid desired validity.
   */
  void setValid(boolean valid) {
    if (TRACER.beInfo()) {
      TRACER.logT(Severity.INFO, "Changing validity of {0} from {1} to {2}", new Object[]{this, Boolean.valueOf(isValid), Boolean.valueOf(valid)});
    }
    // A call that does not change the state does nothing, so monitoring runs only on a real
    // transition to invalid.
    if (isValid == valid) {
      return;
    }
    // The anonymous session cannot be invalidated. Validating it is still permitted.
    if (!valid && this == SecurityContext.ANONYMOUS_SESSION) { // anonymous session invalidation attept  		
        if (TRACER.beInfo()) {
          TRACER.logT(Severity.INFO, "Attempt to invalidate anonymous {0}", new Object[]{this});
        }
        return;
    }
    
    isValid = valid;    
    if(!valid) {
    	if (TRACER.beInfo()) {
    		TRACER.logT(Severity.INFO, "{0} invalidated", new Object[]{this});
    	}    	
        monitorInvalidSession();
    } else {
    	if (TRACER.beInfo()) {
    		TRACER.logT(Severity.INFO, "{0} validated", new Object[]{this});
    	}
    }
  }
  
  /**
   * Registers a session listener to this session. The listener will later be notified for different session specific events.
   *
   * @param listener a listener instance.
   */
  public void registerListener(SessionListener listener) {
    SessionListenersHolder.addSessionListener(new Long(this.getSessionNumber()), listener);
    if (TRACER.beInfo()) {
      TRACER.logT(Severity.INFO, "Listener {0} registered to {1}", new Object[]{toString(listener), this});
    }
  }
  
  /**
   * Unregisters a session listener from this session.
   *
   * @param listener a listener instance.
   */
  public void unregisterListener(SessionListener listener) {
    SessionListenersHolder.removeSessionListener(new Long(this.getSessionNumber()), listener);
    if (TRACER.beInfo()) {
      TRACER.logT(Severity.INFO, "Listener {0} unregistered from {1}", new Object[]{toString(listener), this});
    }
  }

  /**
   * Static method to provide listener information for the logs and traces.
   * Returns null for a null listener.
   *
   * @param listener a listener instance.
   */
  static String toString(SessionListener listener) {
    if (listener == null) {
      return null;
    }
    else {
      return listener.toString();
    }
  }    
  
  /**
   * Sets the expiration period for the anonymous security session.
   */
  private void setAnonymousExpirationPeriod() {
    // A null authentication marks an anonymous session. Its period is fixed at -1, which means it
    // never expires, and it is marked as determined so that getExpirationPeriod will not overwrite
    // it.
    if (authentication == null) {
      expirationPeriod = -1;
      isExpirationPeriodDetermined = true;
      if (TRACER.beInfo()) {
        TRACER.logT(Severity.INFO, "Anonymous expiration period assigned to {0}", new Object[]{this});
      }      
    }    
  }
  
  /**
   * Changes the expiration period for this session.
   *
   * @param expirationPeriod the new session's expiration period.
   * @throws BaseSecurityException if the period is extended while a thread context is present.
   */                   
  public void setExpirationPeriod(long expirationPeriod) {
    // The anonymous session keeps its unlimited period, and any change is ignored.
    if (this == SecurityContext.ANONYMOUS_SESSION) {
      if (TRACER.beInfo()) {
        TRACER.logT(Severity.INFO, "Attempt to change the expiration period of anonymous {0}", new Object[]{this});
      }
      return;
    }
    if (TRACER.beInfo()) {
      TRACER.logT(Severity.INFO, "Changing the expiration period from {0} to {1} for {2}", new Object[]{new Long(getExpirationPeriod()), new Long(expirationPeriod), this});
    }

    // This branch covers raising a limited period or making it unlimited (negative). That is
    // allowed only when the current thread has no thread context, and otherwise throws. Shortening
    // the period, or setting it when it is already unlimited, goes to the else branch with no such
    // check. For example, changing a current 600000 to 900000 takes this branch.
    if ( (getExpirationPeriod() >= 0) && ((expirationPeriod < 0) || (expirationPeriod > getExpirationPeriod())) ) {
      if (SecurityServerFrame.threadContext.getThreadContext() == null) {
        this.expirationPeriod = expirationPeriod;
        isExpirationPeriodDetermined = true;
        // If the new period has already elapsed since creation, the session is expired at once
        // rather than on its next validity check.
        if (expirationPeriod >= 0 && creationTime + expirationPeriod <= System.currentTimeMillis()) {
          expire(); // expire session immediately
        }
      } else {
        throw new BaseSecurityException("security_1024");
      }
    } else {
      this.expirationPeriod = expirationPeriod;
      isExpirationPeriodDetermined = true;
      if (expirationPeriod >= 0 && creationTime + expirationPeriod <= System.currentTimeMillis()) {
        expire(); // expire session immediately
      }
    }
  }

  /**
   * Assigns a new principal and subject to this session.
   *
   * @param principal security principal representing the new session.
   * @param subject JAAS subject which should be assigned to the session.
   */
  void setPrincipalAndSubject(Principal principal, Subject subject) {
    this.principal = principal;
    this.subject = subject;
    if (TRACER.beInfo()) {
      TRACER.logT(Severity.INFO, "Principal {0} assigned to {1}", new Object[]{principal, this});
      TRACER.logT(Severity.INFO, "Subject {0} assigned to {1}", new Object[]{subject, this});
    }
  }

  /**
   * Sets the time when the session was accessed for the last time.
   */
  public void setAccessed() {
    lastAccessed = System.currentTimeMillis();
    if (TRACER.beInfo()) {
      TRACER.logT(Severity.INFO, "{0} last accessed on {1}", new Object[]{this, new Date(lastAccessed)});
    }
  }

  /**
   * Assigns a security ticket to the session.
   *
   * @param ticket the security ticket to assign to this session.
   */
  protected void setTicket(byte[] ticket) {
    this.ticket = ticket;
    if (TRACER.beInfo()) {
      TRACER.logT(Severity.INFO, "Security ticket {0} assigned to {1}", new Object[]{TicketGenerator.toString(ticket), this});
    }
  }
  
  /**
   * Sets JSESSIONID, that will be used for global logout.
   *
   * @param jsessionid a string representing external session ID.
   */
  public void setLogoutParameters(String jsessionid, boolean globalLogout) {
    // Anonymous sessions get no logout parameters and are never registered by JSESSIONID.
    if (this == SecurityContext.ANONYMOUS_SESSION) {
      return;
    }
    // A null id keeps the current JSESSIONID, but the global logout flag is still updated.
    if (jsessionid != null) {
      if (TRACER.beInfo()) {
        TRACER.logT(Severity.INFO, "Changing JSESSIONID from {0} to {1} for {2}", new Object[]{getJSESSIONIDLogPart(JSESSIONID), getJSESSIONIDLogPart(jsessionid), this});
      }
      JSESSIONID = jsessionid;
    }
    if (TRACER.beInfo()) {
      TRACER.logT(Severity.INFO, "Changing globalLogoutEnabled of {0} from {1} to {2}", new Object[]{this, Boolean.valueOf(globalLogoutEnabled), Boolean.valueOf(globalLogout)});
    }
    globalLogoutEnabled = globalLogout;
    SecuritySessionPool pool = SecurityContext.getPool();
    // The session is registered with the pool on every call, even when no new id was given.
    pool.registerSessionByJSESSIONID(this);
  }

  /**
   * Returns reduced string for logging and tracing the specified JSESSIONID.
   * 
   * @param jsessionid a string representing external session ID.
   */
  static String getJSESSIONIDLogPart(String jsessionid) {
    if (jsessionid == null) {
      return null;
    }
    // Only the second half of the part from "DB" up to "End" is logged. For example,
    // "xxDBabcdEndyy" gives the part "DBabcd" of length 6, and substring(3) yields "...bcd...". If
    // either marker is missing or "End" comes first, the whole id is returned.
    int dbIndex = jsessionid.indexOf("DB");
    int endIndex = jsessionid.indexOf("End");
    if ((dbIndex == -1) || (endIndex == -1) || (endIndex < dbIndex)) {
      return jsessionid;
    }
    String logPart = jsessionid.substring(dbIndex, endIndex);
    StringBuffer res = new StringBuffer();
    res.append("...");
    res.append(logPart.substring(logPart.length() / 2));
    res.append("...");
    return res.toString();
  }
  
  
  /**
   * Returns JSESSIONID, that will be used for global logout.
   */    
  protected String getJSESSIONID() {
    return JSESSIONID;
  }

  /**
   *
   * @return If global logout is enabled for this session.
   */
  protected boolean isGlobalLogout() {
    return globalLogoutEnabled;
  }
 
  /**
   * Returns a string representation of this session. The method is usually used for the purposes of logging.
   *
   */
  public String toString() {
    StringBuffer result = new StringBuffer();
    result.append("[");
    result.append("Security Session (");
    result.append(sessionNumber);
    result.append(") for ");
    result.append(principal);
    result.append(" created at ");
    result.append(new Date(creationTime).toString());
    result.append("]");
    return result.toString();
  }
  
  /**
   * Modify monitoring data when there is new session.
   */
  private void monitorNewSession() {
    if (authentication != null) {
      // Each authenticated session adds one to both the logon count and the total count.
      MonitorTable.getAggregatedMonitor().successLogonCount++;
      MonitorTable.getAggregatedMonitor().totalSessionCount++;
    }
  }  
  
  /**
   * Modify monitoring data when a session is logged off.
   */
  protected void monitorLogoffSession() {
    if (authentication != null) {
      // Only the first of logoff, invalidation or timeout changes the counters for a session. Each
      // of them decrements the logon count once and sets this flag.
      if (!sessionAlreadyMonitored) {
        MonitorTable.getAggregatedMonitor().logoffSessionCount++;
        MonitorTable.getAggregatedMonitor().successLogonCount--;
        CacheListenerImpl.sessionAlreadyMonitored();
        sessionAlreadyMonitored = true;        
      }
    }
  }
  
  /**
   * Modify monitoring data when a session is invalidated.
   */
  private void monitorInvalidSession() {
    if (authentication != null) {
      if (!sessionAlreadyMonitored) {
        MonitorTable.getAggregatedMonitor().invalidSessionCount++;
        MonitorTable.getAggregatedMonitor().successLogonCount--;
        CacheListenerImpl.sessionAlreadyMonitored();
        sessionAlreadyMonitored = true;        
      }
    }
  }
  
  /**
   * Modify monitoring data when a session is expired.
   */  
  private void monitorTimeoutSession() {
    if (authentication != null) {
      if (!sessionAlreadyMonitored) {
        MonitorTable.getAggregatedMonitor().tiemoutSessionCount++;
        MonitorTable.getAggregatedMonitor().successLogonCount--;
        CacheListenerImpl.sessionAlreadyMonitored();
        sessionAlreadyMonitored = true;        
      }
    }    
  }
  
}
