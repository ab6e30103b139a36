package com.sap.engine.lib.util.cache;

/**
 * Told of the entries of a cache that the garbage collector took.
 */
public interface CacheListener {

  /**
   * Called on the group's thread, without the cache's lock held.
   */
  public void removedByGarbageCollector(Object key);

}
