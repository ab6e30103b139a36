/*
 * Passes each call straight to a HashMap, so get returns null both for a missing key and for a key
 * stored with null.
 */
package com.sap.engine.lib.util;

import java.util.HashMap;

/**
 * A table of objects keyed by objects.
 */
public class HashMapObjectObject {

  private HashMap map = new HashMap();

  public void put(Object key, Object value) {
    map.put(key, value);
  }

  public Object get(Object key) {
    return map.get(key);
  }

  public boolean containsKey(Object key) {
    return map.containsKey(key);
  }

  public Object remove(Object key) {
    return map.remove(key);
  }

  /**
   * Returns a fresh array; changing it leaves the map unchanged.
   */
  public Object[] getAllKeys() {
    return map.keySet().toArray();
  }
}
