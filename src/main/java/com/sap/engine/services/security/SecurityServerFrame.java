/*
 * Starts the security service. It stores the service and thread contexts in static fields for
 * other classes and applies the optional session expiration period to FastLoginContext. It then
 * builds the root SecurityContextImpl from the service properties and registers it with the object
 * registry. getSecurityContext returns that context from start until stop clears it, and null
 * before start or after stop.
 */
package com.sap.engine.services.security;

import com.sap.engine.frame.ApplicationServiceContext;
import com.sap.engine.frame.ApplicationServiceFrame;
import com.sap.engine.frame.ServiceException;
import com.sap.engine.frame.core.thread.ThreadSystem;
import com.sap.engine.interfaces.security.SecurityContext;
import com.sap.engine.services.security.login.FastLoginContext;
import com.sap.engine.services.security.server.SecurityContextImpl;

import java.io.IOException;
import java.util.Properties;

/**
 * The security service frame. Its properties: "SessionExpirationPeriod" (milliseconds),
 * "UserStoreFile" (the users, see SecurityContextImpl) and "stack.<name>" for each authentication
 * stack (its login module classes, separated by ',').
 */
public class SecurityServerFrame implements ApplicationServiceFrame {

  /**
   * The host's thread system.
   */
  public static ThreadSystem threadContext = null;
  public static ApplicationServiceContext serviceContext = null;
  private static SecurityContextImpl securityContext = null;

  public void start(ApplicationServiceContext context) throws ServiceException {
    serviceContext = context;
    threadContext = context.getThreadSystem();
    Properties properties = context.getServiceState().getProperties();
    String period = properties.getProperty("SessionExpirationPeriod");
    if (period != null) {
      // The value is trimmed before parsing; a non-numeric value throws NumberFormatException out
      // of start, before the context is built.
      FastLoginContext.sessionExpirationPeriod = Long.parseLong(period.trim());
    }
    try {
      securityContext = new SecurityContextImpl(properties);
    } catch (IOException e) {
      // A failure to read the user store file aborts start with only the exception's text.
      throw new ServiceException(e.toString());
    }
    context.getContainerContext().getObjectRegistry().registerInterface(securityContext);
  }

  public void stop() {
    securityContext = null;
  }

  public static SecurityContext getSecurityContext() {
    return securityContext;
  }

}
