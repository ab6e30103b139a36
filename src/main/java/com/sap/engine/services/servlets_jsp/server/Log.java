package com.sap.engine.services.servlets_jsp.server;

import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

/**
 * The web container's log categories, by number.
 */
public class Log {

  private static final String CATEGORY_PREFIX = "/System/Server/WebContainer/";

  public static LogCategory getCategory(int index) {
    // Index 3 gives the category "/System/Server/WebContainer/3". Each call makes a new wrapper.
    return new LogCategory(Category.getCategory(CATEGORY_PREFIX + index));
  }

  /**
   * Writes to a category for the reporting location; the last argument names the component that
   * reports, as a prefix.
   */
  public static class LogCategory {

    private Category category;

    LogCategory(Category category) {
      this.category = category;
    }

    public void logWarning(Location location, String message, String component) {
      category.warningT(location, component, message);
    }

    public void logError(Location location, String message, Throwable t, String component) {
      category.errorT(location, component, message);
      // The throwable is traced at the location with ERROR severity; the category gets only the
      // message.
      location.traceThrowableT(Severity.ERROR, message, t);
    }
  }
}
