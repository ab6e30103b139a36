package com.sap.engine.lib.logging;

import com.sap.tc.logging.Location;

/**
 * Trace helpers over the logging library.
 */
public class LoggingHelper {

  /**
   * Traces the throwable at the severity, naming the method it was caught in.
   */
  public static void traceThrowable(int severity, Location location, String method, Throwable t) {
    // Severity, method and throwable go to the location unchanged.
    location.traceThrowableT(severity, method, t);
  }
}
