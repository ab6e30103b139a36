/*
 * Stand-in for the engine kernel's service API (com.sap.engine.frame.state): a running service's
 * properties and its container event listener with the names it asked for.
 */
package com.sap.engine.frame.state;

import com.sap.engine.frame.container.event.ContainerEventListener;

import java.util.Properties;
import java.util.Set;

public class ServiceState {

  private Properties properties;
  private ContainerEventListener listener = null;
  private Set names = null;

  public ServiceState(Properties properties) {
    this.properties = properties;
  }

  public String getProperty(String key) {
    return properties.getProperty(key);
  }

  public Properties getProperties() {
    return properties;
  }

  /**
   * The listener is told of the services and interfaces of these names; the mask is not needed.
   */
  public void registerContainerEventListener(int mask, Set names, ContainerEventListener listener) {
    this.names = names;
    this.listener = listener;
  }

  public void unregisterContainerEventListener() {
    listener = null;
    names = null;
  }

  public void registerManagementInterface(ManagementInterface managementInterface) {
  }

  /**
   * The registered listener when it asked for that name, else null.
   */
  public ContainerEventListener getListenerFor(String name) {
    return (names != null && names.contains(name)) ? listener : null;
  }
}
