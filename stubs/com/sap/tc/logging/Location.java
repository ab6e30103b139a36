/*
 * Stand-in for the logging library (com.sap.tc.logging): a trace location, named after a class or
 * package, with the trace calls the project makes.
 */
package com.sap.tc.logging;

import java.util.Hashtable;

public class Location extends LogController {

  private static final Hashtable locations = new Hashtable();

  private Location(String name) {
    super(name);
  }

  public static Location getLocation(String name) {
    synchronized (locations) {
      Location location = (Location) locations.get(name);
      if (location == null) {
        location = new Location(name);
        locations.put(name, location);
      }
      return location;
    }
  }

  public static Location getLocation(Class forClass) {
    return getLocation(forClass.getName());
  }

  public void logT(int severity, String message) {
    write(severity, null, message, null, null);
  }

  public void logT(int severity, String message, Object[] args) {
    write(severity, null, message, args, null);
  }

  public void log(int severity, Category category, String message, Object[] args) {
    write(severity, null, message, args, null);
    category.write(severity, null, message, args, null);
  }

  public void debugT(String message) {
    write(Severity.DEBUG, null, message, null, null);
  }

  public void debugT(String message, Object[] args) {
    write(Severity.DEBUG, null, message, args, null);
  }

  public void infoT(Category category, String message, Object[] args) {
    log(Severity.INFO, category, message, args);
  }

  public void warningT(Category category, String message, Object[] args) {
    log(Severity.WARNING, category, message, args);
  }

  public void errorT(String subLocation, String message) {
    write(Severity.ERROR, subLocation, message, null, null);
  }

  public void traceThrowableT(int severity, String message, Throwable t) {
    write(severity, null, message, null, t);
  }

  public void traceThrowableT(int severity, String message, Object[] args, Throwable t) {
    write(severity, null, message, args, t);
  }

  public void throwing(String subLocation, Throwable t) {
    write(Severity.PATH, subLocation, "Throwing", null, t);
  }
}
