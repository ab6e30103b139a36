/*
 * Stand-in for the engine kernel's service API (com.sap.engine.frame.container.monitor): the
 * status of one service as the kernel saw it when asked.
 */
package com.sap.engine.frame.container.monitor;

public class ServiceMonitor {

  private byte status;

  ServiceMonitor(byte status) {
    this.status = status;
  }

  public byte getStatus() {
    return status;
  }
}
