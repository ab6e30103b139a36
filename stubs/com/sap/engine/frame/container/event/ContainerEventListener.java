/*
 * Stand-in for the engine kernel's service API (com.sap.engine.frame.container.event): what a
 * service hears of the container, the other services and the interfaces they offer.
 */
package com.sap.engine.frame.container.event;

public interface ContainerEventListener {

  public void serviceStarted(String serviceName, Object serviceInterface);

  public void beginServiceStop(String serviceName);

  public void serviceStopped(String serviceName);

  public void interfaceAvailable(String interfaceName, Object interfaceImpl);

  public void interfaceNotAvailable(String interfaceName);
}
