package com.sap.engine.interfaces.cross;

import java.util.Properties;

/**
 * Connects to the remote broker at an access point; the caller of Destination hands it in.
 */
public interface ObjectBrokerInterface {

  /**
   * Declared to throw any Exception, so callers must handle checked failures of every kind.
   */
  public RemoteBroker getRemoteBroker(String host, int port, Properties props) throws Exception;

}
