/*
 * Stand-in for the engine kernel's service API (com.sap.engine.frame): the frame of a service that
 * the kernel starts with its context and stops.
 */
package com.sap.engine.frame;

public interface ApplicationServiceFrame {

  public void start(ApplicationServiceContext serviceContext) throws ServiceException;

  public void stop();
}
