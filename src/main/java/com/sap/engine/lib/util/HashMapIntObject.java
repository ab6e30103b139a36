/*
 * Maps int keys to objects by boxing each key into an Integer inside a HashMap.
 */
package com.sap.engine.lib.util;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A table of objects keyed by int.
 */
public class HashMapIntObject {

  private HashMap map = new HashMap();

  public void put(int key, Object value) {
    map.put(new Integer(key), value);
  }

  public Object get(int key) {
    return map.get(new Integer(key));
  }

  /**
   * Keys come in the HashMap's unspecified order; i advances with the iterator, so each key fills
   * the next slot.
   */
  public int[] getAllKeys() {
    int[] keys = new int[map.size()];
    int i = 0;
    for (Iterator it = map.keySet().iterator(); it.hasNext(); i++) {
      keys[i] = ((Integer) it.next()).intValue();
    }
    return keys;
  }
}
