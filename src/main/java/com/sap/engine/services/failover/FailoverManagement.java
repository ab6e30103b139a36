/*
 * Management interface whose only addition is access to the failover persistent storage.
 */
package com.sap.engine.services.failover;

import com.sap.engine.frame.state.ManagementInterface;
import com.sap.engine.services.failover.storage.PersistentStorage;

public interface FailoverManagement extends ManagementInterface {

  public PersistentStorage getPersistentStorage();

}
