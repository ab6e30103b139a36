/*
 * Stand-in for the request monitoring library (com.sap.util.monitor.jarm): times requests and their
 * components plainly and traces each duration at debug severity.
 */
package com.sap.util.monitor.jarm;

import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.util.Hashtable;

public class TaskMonitor {

  private static final Location location = Location.getLocation(TaskMonitor.class);

  public static IMonitor getRequestMonitor(String user, final String request) {
    final long requestStart = System.currentTimeMillis();
    return new IMonitor() {
      private Hashtable starts = new Hashtable();

      public void startComponent(String component) {
        starts.put(component, new Long(System.currentTimeMillis()));
      }

      public void endComponent(String component) {
        Long start = (Long) starts.remove(component);
        if (start != null) {
          location.logT(Severity.DEBUG, "{0}: {1} ms", new Object[] {component, new Long(System.currentTimeMillis() - start.longValue())});
        }
      }

      public void endRequest(String name) {
        location.logT(Severity.DEBUG, "{0}: {1} ms", new Object[] {name, new Long(System.currentTimeMillis() - requestStart)});
      }
    };
  }
}
