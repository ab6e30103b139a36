/*
 * Stand-in for the engine kernel's thread system (com.sap.engine.frame.core.thread): threads that it
 * starts, and threads that the host runs in it, carry a thread context; other threads have none.
 */
package com.sap.engine.frame.core.thread;

public class ThreadSystem {

  private final ThreadLocal contexts = new ThreadLocal();

  public void startThread(final Runnable task, boolean daemon) {
    Thread thread = new Thread() {
      public void run() {
        execute(task);
      }
    };
    thread.setDaemon(daemon);
    thread.start();
  }

  /**
   * The host's part: runs the task on the current thread with a thread context of its own.
   */
  public void execute(Runnable task) {
    Object previous = contexts.get();
    contexts.set(new ThreadContext());
    try {
      task.run();
    } finally {
      contexts.set(previous);
    }
  }

  /**
   * The current thread's context, or null for a thread the system does not run.
   */
  public ThreadContext getThreadContext() {
    return (ThreadContext) contexts.get();
  }
}
