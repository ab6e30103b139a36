/*
 * Stand-in for the logging library (com.sap.tc.logging): a log category such as "/Applications/JMS",
 * written to with the location that reports.
 */
package com.sap.tc.logging;

import java.util.Hashtable;

public class Category extends LogController {

  private static final Hashtable categories = new Hashtable();

  private Category(String name) {
    super(name);
  }

  public static Category getCategory(String name) {
    synchronized (categories) {
      Category category = (Category) categories.get(name);
      if (category == null) {
        category = new Category(name);
        categories.put(name, category);
      }
      return category;
    }
  }

  public void infoT(Location location, String subLocation, String message) {
    write(Severity.INFO, where(location, subLocation), message, null, null);
  }

  public void infoT(Location location, String subLocation, String message, Object[] args) {
    write(Severity.INFO, where(location, subLocation), message, args, null);
  }

  public void warningT(Location location, String message) {
    write(Severity.WARNING, location.name, message, null, null);
  }

  public void warningT(Location location, String subLocation, String message) {
    write(Severity.WARNING, where(location, subLocation), message, null, null);
  }

  public void warningT(Location location, String subLocation, String message, Object[] args) {
    write(Severity.WARNING, where(location, subLocation), message, args, null);
  }

  public void errorT(Location location, String subLocation, String message) {
    write(Severity.ERROR, where(location, subLocation), message, null, null);
  }

  private static String where(Location location, String subLocation) {
    return subLocation.length() > 0 ? location.name + "." + subLocation : location.name;
  }
}
