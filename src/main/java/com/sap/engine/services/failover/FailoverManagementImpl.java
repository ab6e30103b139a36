/*
 * Management interface handed to the service state by FailoverFrame.start; it returns the
 * persistent storage given to its constructor and ignores management listeners, keeping no other
 * state.
 */
package com.sap.engine.services.failover;

import com.sap.engine.frame.state.ManagementListener;
import com.sap.engine.services.failover.storage.PersistentStorage;

public class FailoverManagementImpl implements FailoverManagement {

  private PersistentStorage persistentStorage = null;
  
  public FailoverManagementImpl(PersistentStorage persistentStorage) {
    this.persistentStorage = persistentStorage;
  }
  
  public void registerManagementListener(ManagementListener managementListener) {
    // not supported
  }

  public PersistentStorage getPersistentStorage() {
    return persistentStorage;
  }
    
}
