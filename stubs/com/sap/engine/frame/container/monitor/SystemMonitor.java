/*
 * Stand-in for the engine kernel's service API (com.sap.engine.frame.container.monitor): the state
 * of the kernel's services, by name.
 */
package com.sap.engine.frame.container.monitor;

import java.util.Hashtable;

public class SystemMonitor {

  /** The status of a running service. */
  public static final byte STATUS_STARTED = 5;
  public static final byte STATUS_STOPPED = 0;

  private Hashtable runningServices;

  /**
   * Watches the kernel's table of running services.
   */
  public SystemMonitor(Hashtable runningServices) {
    this.runningServices = runningServices;
  }

  public ServiceMonitor getService(String name) {
    return new ServiceMonitor(runningServices.containsKey(name) ? STATUS_STARTED : STATUS_STOPPED);
  }
}
