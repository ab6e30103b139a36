package com.sap.engine.lib.util;

import java.util.HashMap;
import java.util.NoSuchElementException;

/**
 * A table of int values keyed by long. get of a missing key throws NoSuchElementException.
 */
public class HashMapLongInt {

  private HashMap map = new HashMap();

  public void put(long key, int value) {
    map.put(new Long(key), new Integer(value));
  }

  public int get(long key) {
    Integer value = (Integer) map.get(new Long(key));
    // Null only means the key is absent, since put always stores an Integer; call containsKey
    // first to avoid the throw.
    if (value == null) {
      throw new NoSuchElementException(String.valueOf(key));
    }
    return value.intValue();
  }

  public boolean containsKey(long key) {
    return map.containsKey(new Long(key));
  }

  public void remove(long key) {
    map.remove(new Long(key));
  }

  public String toString() {
    return map.toString();
  }
}
