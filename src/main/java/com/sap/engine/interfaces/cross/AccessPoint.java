package com.sap.engine.interfaces.cross;

/**
 * A host and port at which a remote broker may be reached.
 */
public class AccessPoint {

  private String host;
  private int port;

  public AccessPoint(String host, int port) {
    this.host = host;
    this.port = port;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public String toString() {
    // For example, "h" and 50000 give "h:50000"; an IPv6 host gets no brackets.
    return host + ":" + port;
  }
}
