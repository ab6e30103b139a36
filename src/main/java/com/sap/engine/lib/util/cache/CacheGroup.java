package com.sap.engine.lib.util.cache;

import java.lang.ref.ReferenceQueue;

/**
 * The thread work of the caches of a group: it waits for the entries that the garbage collector
 * took and hands each back to its cache, which tells its listeners.
 */
public class CacheGroup implements Runnable {

  final ReferenceQueue queue = new ReferenceQueue();

  public void run() {
    while (true) {
      try {
        // Blocks until an entry is enqueued; only an interrupt ends the loop.
        Cache.Entry entry = (Cache.Entry) queue.remove();
        entry.cache.collected(entry);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

}
