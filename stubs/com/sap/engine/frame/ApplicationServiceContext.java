/*
 * Stand-in for the engine kernel's service API (com.sap.engine.frame): what the kernel hands a
 * service when it starts it.
 */
package com.sap.engine.frame;

import com.sap.engine.frame.cluster.ClusterContext;
import com.sap.engine.frame.container.CommunicationContainerContext;
import com.sap.engine.frame.core.thread.ThreadSystem;
import com.sap.engine.frame.state.ServiceState;

public class ApplicationServiceContext {

  private ServiceState serviceState;
  private CommunicationContainerContext containerContext;
  private ClusterContext clusterContext;
  private ThreadSystem threadSystem;

  public ApplicationServiceContext(ServiceState serviceState, CommunicationContainerContext containerContext, ClusterContext clusterContext, ThreadSystem threadSystem) {
    this.serviceState = serviceState;
    this.containerContext = containerContext;
    this.clusterContext = clusterContext;
    this.threadSystem = threadSystem;
  }

  public ServiceState getServiceState() {
    return serviceState;
  }

  public CommunicationContainerContext getContainerContext() {
    return containerContext;
  }

  public ClusterContext getClusterContext() {
    return clusterContext;
  }

  public ThreadSystem getThreadSystem() {
    return threadSystem;
  }
}
