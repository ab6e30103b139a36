/*
 * Stand-in for the engine kernel's thread system (com.sap.engine.frame.core.thread): what a thread
 * carries, by name; "security" is the thread's security context object.
 */
package com.sap.engine.frame.core.thread;

import com.sap.engine.interfaces.security.SecurityContextObject;
import com.sap.engine.interfaces.security.auth.SecuritySessionExtention;

import java.util.Hashtable;

public class ThreadContext {

  private Hashtable objects = new Hashtable();

  ThreadContext() {
    objects.put("security", new SecurityContextObject() {
      private SecuritySessionExtention session = null;

      public SecuritySessionExtention getSession() {
        return session;
      }

      public void setSession(SecuritySessionExtention session) {
        this.session = session;
      }
    });
  }

  public Object getContextObject(String name) {
    return objects.get(name);
  }
}
