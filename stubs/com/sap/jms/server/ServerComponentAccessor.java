/*
 * Stand-in for the JMS server (com.sap.jms.server): the server that runs in the engine, set while
 * its service runs.
 */
package com.sap.jms.server;

public class ServerComponentAccessor {

  public static Object container = null;
}
