/*
 * Stand-in for the engine kernel's service API (com.sap.engine.frame): what the kernel hands a
 * service when it starts it.
 */
package com.sap.engine.frame;

import com.sap.engine.frame.container.ContainerContext;
import com.sap.engine.frame.state.ServiceState;

public class ApplicationServiceContext {

  private ServiceState serviceState;
  private ContainerContext containerContext;

  public ApplicationServiceContext(ServiceState serviceState, ContainerContext containerContext) {
    this.serviceState = serviceState;
    this.containerContext = containerContext;
  }

  public ServiceState getServiceState() {
    return serviceState;
  }

  public ContainerContext getContainerContext() {
    return containerContext;
  }
}
