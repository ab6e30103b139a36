/*
 * Stand-in for the request monitoring library (com.sap.util.monitor.jarm): the monitor of one
 * request and its components.
 */
package com.sap.util.monitor.jarm;

public interface IMonitor {

  public void startComponent(String component);

  public void endComponent(String component);

  public void endRequest(String request);
}
