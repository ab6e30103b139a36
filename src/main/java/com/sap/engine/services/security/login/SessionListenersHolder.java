package com.sap.engine.services.security.login;

import com.sap.engine.interfaces.security.SessionListener;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The listeners of each security session, by session number, held weakly.
 */
class SessionListenersHolder {

  private static final Hashtable listeners = new Hashtable();

  static synchronized void addSessionListener(Long sessionNumber, SessionListener listener) {
    Vector sessionListeners = (Vector) listeners.get(sessionNumber);
    if (sessionListeners == null) {
      sessionListeners = new Vector();
      // The Vector stays, even once empty, until removeSessionListeners takes it.
      listeners.put(sessionNumber, sessionListeners);
    }
    // Held weakly: a listener no one else references can be collected, and its reference then
    // returns null.
    sessionListeners.add(new WeakReference(listener));
  }

  static synchronized void removeSessionListener(Long sessionNumber, SessionListener listener) {
    Vector sessionListeners = (Vector) listeners.get(sessionNumber);
    if (sessionListeners != null) {
      // Walks backwards, so a removal does not shift the entries still to be visited.
      for (int i = sessionListeners.size() - 1; i >= 0; i--) {
        // Compares by identity; a collected listener never matches a live one.
        if (((WeakReference) sessionListeners.get(i)).get() == listener) {
          sessionListeners.remove(i);
        }
      }
    }
  }

  /**
   * Removes the session's listeners and returns them, as WeakReferences; null when it has none.
   */
  static synchronized Vector removeSessionListeners(Object sessionNumber) {
    // The key must be a Long equal to the one the listeners were added with, or nothing is found.
    return (Vector) listeners.remove(sessionNumber);
  }

}
