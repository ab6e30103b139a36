/*
 * Stand-in for the engine kernel's service API (com.sap.engine.frame.container): the service
 * container as a service sees it, with the object registry and the system monitor.
 */
package com.sap.engine.frame.container;

import com.sap.engine.frame.container.monitor.SystemMonitor;
import com.sap.engine.frame.container.registry.ObjectRegistry;

public class CommunicationContainerContext {

  private ObjectRegistry objectRegistry = new ObjectRegistry();
  private SystemMonitor systemMonitor;

  public CommunicationContainerContext(SystemMonitor systemMonitor) {
    this.systemMonitor = systemMonitor;
  }

  public ObjectRegistry getObjectRegistry() {
    return objectRegistry;
  }

  public SystemMonitor getSystemMonitor() {
    return systemMonitor;
  }
}
