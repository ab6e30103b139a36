/*
 * Stand-in for the timeout service (com.sap.engine.services.timeout): what runs when its time
 * comes.
 */
package com.sap.engine.services.timeout;

public interface TimeoutListener {

  public void timeout();
}
