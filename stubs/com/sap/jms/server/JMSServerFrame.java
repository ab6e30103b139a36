/*
 * Stand-in for the JMS server (com.sap.jms.server): the JMS service frame, which runs the in-VM
 * message server in the engine.
 */
package com.sap.jms.server;

import com.sap.engine.frame.ApplicationServiceContext;
import com.sap.engine.frame.ApplicationServiceFrame;

public class JMSServerFrame implements ApplicationServiceFrame {

  private ApplicationServiceContext environment;

  public void start(ApplicationServiceContext serviceContext) {
    environment = serviceContext;
    JMSServerContainer container = new JMSServerContainer(this);
    ServerComponentAccessor.container = container;
    serviceContext.getContainerContext().getObjectRegistry().registerInterface(container);
  }

  public void stop() {
    ServerComponentAccessor.container = null;
  }

  public ApplicationServiceContext getEnvironment() {
    return environment;
  }
}
