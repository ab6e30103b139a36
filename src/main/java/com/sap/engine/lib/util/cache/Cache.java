package com.sap.engine.lib.util.cache;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * A cache that holds its newest entries, up to its size, and keeps the older ones only softly, so
 * that the garbage collector may take them when memory runs short; the listeners are told when it
 * does. The cache is its own monitor.
 */
public class Cache {

  /**
   * An entry held softly, with the key it was stored under.
   */
  static class Entry extends SoftReference {
    final Object key;
    final Cache cache;

    Entry(Object key, Object value, Cache cache) {
      // Registered on the group's queue, so the group thread hands it to collected once the value
      // is cleared.
      super(value, cache.group.queue);
      this.key = key;
      this.cache = cache;
    }
  }

  private LinkedHashMap held;
  private HashMap soft = new HashMap();
  private int size;
  private CacheGroup group;
  private Vector listeners = new Vector();

  public Cache(int initialCapacity, int size, CacheGroup group) {
    this.held = new LinkedHashMap(Math.max(initialCapacity, 16));
    this.size = size;
    this.group = group;
  }

  public synchronized void addCache(Object key, Object value) {
    // A soft entry of the key is dropped, so collected ignores it and it can't be found later.
    soft.remove(key);
    // Removing before put moves the key to the newest end, since LinkedHashMap keeps insertion
    // order.
    held.remove(key);
    held.put(key, value);
    // With size 2, adding a, b and c leaves b and c held and a soft; a size of 0 or less makes
    // every entry soft at once.
    while (held.size() > size) {
      Object eldest = held.keySet().iterator().next();
      soft.put(eldest, new Entry(eldest, held.remove(eldest), this));
    }
  }

  public synchronized Object getByKey(Object key) {
    Object value = held.get(key);
    if (value == null) {
      Entry entry = (Entry) soft.get(key);
      // A soft entry may already be cleared, so null means absent or collected.
      value = (entry == null) ? null : entry.get();
    }
    return value;
  }

  public synchronized void remove(Object key) {
    held.remove(key);
    soft.remove(key);
  }

  public synchronized int allSize() {
    return held.size() + soft.size();
  }

  /**
   * The keys as they are now.
   */
  public synchronized Iterator keyIterator() {
    // A copy, so iterating it neither holds the lock nor sees later changes.
    ArrayList keys = new ArrayList(held.keySet());
    keys.addAll(soft.keySet());
    return keys.iterator();
  }

  public void registerCacheListener(CacheListener listener) {
    listeners.add(listener);
  }

  /**
   * The garbage collector took the entry; the listeners are told unless it was removed or
   * replaced before.
   */
  void collected(Entry entry) {
    synchronized (this) {
      // Only the entry still mapped to its key is reported; one that was removed or replaced is
      // ignored.
      if (soft.get(entry.key) != entry) {
        return;
      }
      soft.remove(entry.key);
    }
    // Listeners run after the lock is released, on the group's thread.
    for (int i = 0; i < listeners.size(); i++) {
      ((CacheListener) listeners.get(i)).removedByGarbageCollector(entry.key);
    }
  }

}
