/*
 * Stand-in for the timeout service (com.sap.engine.services.timeout), as a plain timer: a
 * registered listener runs after the delay and then every repeat time until it is unregistered.
 */
package com.sap.engine.services.timeout;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class TimeoutManager {

  private Timer timer = new Timer("Timeout Manager", true);
  private Hashtable tasks = new Hashtable();

  public void registerTimeoutListener(final TimeoutListener listener, long delay, long repeatTime) {
    TimerTask task = new TimerTask() {
      public void run() {
        listener.timeout();
      }
    };
    tasks.put(listener, task);
    timer.schedule(task, delay, repeatTime);
  }

  public void unregisterTimeoutListener(TimeoutListener listener) {
    TimerTask task = (TimerTask) tasks.remove(listener);
    if (task != null) {
      task.cancel();
    }
  }

  public void stop() {
    timer.cancel();
  }
}
