/*
 * Stand-in for the engine kernel's service API (com.sap.engine.frame.container): the service
 * container as a service sees it.
 */
package com.sap.engine.frame.container;

import com.sap.engine.frame.container.registry.ObjectRegistry;

public class ContainerContext {

  private ObjectRegistry objectRegistry = new ObjectRegistry();

  public ObjectRegistry getObjectRegistry() {
    return objectRegistry;
  }
}
