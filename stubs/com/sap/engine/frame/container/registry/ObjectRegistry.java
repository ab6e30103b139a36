/*
 * Stand-in for the engine kernel's service API (com.sap.engine.frame.container.registry): where a
 * service offers its interface to the other components.
 */
package com.sap.engine.frame.container.registry;

public class ObjectRegistry {

  private Object registered = null;

  public void registerInterface(Object serviceInterface) {
    registered = serviceInterface;
  }

  /**
   * What the service registered, or null.
   */
  public Object getServiceInterface() {
    return registered;
  }
}
