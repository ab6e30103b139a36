package com.sap.engine.services.rmi_p4.dispatcher;

import com.sap.engine.frame.ApplicationServiceContext;
import com.sap.engine.frame.ApplicationServiceFrame;
import com.sap.engine.frame.ServiceException;
import com.sap.engine.frame.cluster.session.CommunicationSessionContext;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The P4 service frame: starts the transport monitor, which opens the service's listeners and
 * publishes its transport profile, and offers it to the other components.
 */
public class P4ServiceFrame implements ApplicationServiceFrame {

  public static final Location location = Location.getLocation("com.sap.engine.services.rmi_p4");

  /**
   * Null until start(); stop() uses it, so it needs start() to have run.
   */
  ApplicationServiceContext serviceContext = null;
  private TransportMonitor monitor = null;
  private Hashtable logonPorts = new Hashtable();

  public void start(ApplicationServiceContext serviceContext) throws ServiceException {
    this.serviceContext = serviceContext;
    monitor = new TransportMonitor(this, serviceContext.getServiceState().getProperties());
    // Registered as a transport listener before it is offered in the registry, so it hears
    // transport changes from the moment others can find it.
    serviceContext.getClusterContext().registerTransportEventListener(monitor);
    serviceContext.getContainerContext().getObjectRegistry().registerInterface(monitor);
    logInfo("P4 service started with profile " + monitor.getAllProfiles());
  }

  public void stop() {
    // The listener goes first, so the monitor gets no transport events while its sockets are being
    // closed.
    serviceContext.getClusterContext().unregisterTransportEventListener(monitor);
    CommunicationSessionContext sessions = serviceContext.getClusterContext().getCommunicationSessionContext();
    sessions.closeServerSocket(monitor.listenerPort);
    // The keys of the available transports must be Integer ports, or the cast fails.
    for (Enumeration ports = monitor.getRefereceToAvailableTransports().keys(); ports.hasMoreElements();) {
      sessions.closeServerSocket(((Integer) ports.nextElement()).intValue());
    }
    // The https listener that an ssl supplier opened is not among the transports.
    try {
      // Integer.parseInt throws NumberFormatException for a missing property (null) as well as for
      // a non-numeric one, so both cases skip the close.
      sessions.closeServerSocket(Integer.parseInt(serviceContext.getServiceState().getProperty("https")));
    } catch (NumberFormatException e) {
      // no https port
    }
    // The logon ports go too, so a later start begins with none published.
    logonPorts.clear();
  }

  /**
   * Keeps the port published for logon of that type (3 P4, 4 SSL, 5 HTTP tunnelling), or takes it
   * away.
   */
  public void putLogonInfo(int type, int port, boolean add) {
    if (add) {
      // One port per type: a second add for the same type replaces the first. Removing a type that
      // is not there changes nothing.
      logonPorts.put(new Integer(type), new Integer(port));
    } else {
      logonPorts.remove(new Integer(type));
    }
    logInfo("Logon ports: " + logonPorts);
  }

  public static void logInfo(String message) {
    location.logT(Severity.INFO, message);
  }

  public static void logWarning(String message) {
    location.logT(Severity.WARNING, message);
  }

  public static void logErr(String message) {
    location.logT(Severity.ERROR, message);
  }
}
