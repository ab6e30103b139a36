package com.sap.engine.services.failover.storage;

/**
 * Where the failover service keeps serialized sessions.
 */
public interface PersistentStorage {

  /**
   * "FilePersistentStorage" or "DatabasePersistentStorage".
   */
  public String getType();

  /**
   * Releases what the storage holds; it is not used afterwards.
   */
  public void destroy();

}
