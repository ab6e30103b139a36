/*
 * Holds one transport of a node as a value: two profiles are equal when type, host and port all
 * match, and hashCode XORs the same three parts, so equal profiles hash alike.
 */
package com.sap.engine.services.rmi_p4.all;

/**
 * A transport of a node: its communication layer, host and port; equal by value.
 */
public class ConnectionProfile {

  private String type;
  private String host;
  private int port;

  public ConnectionProfile(String type, String host, int port) {
    this.type = type;
    this.host = host;
    this.port = port;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof ConnectionProfile)) {
      return false;
    }
    ConnectionProfile other = (ConnectionProfile) obj;
    // A null type or host in this profile throws NullPointerException here and in hashCode.
    return type.equals(other.type) && host.equals(other.host) && port == other.port;
  }

  public int hashCode() {
    return type.hashCode() ^ host.hashCode() ^ port;
  }

  public String toString() {
    // Example: type "tcp", host "h" and port 50004 give "tcp:h:50004".
    return type + ":" + host + ":" + port;
  }
}
