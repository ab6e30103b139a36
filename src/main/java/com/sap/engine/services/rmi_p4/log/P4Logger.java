package com.sap.engine.services.rmi_p4.log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Trace helpers of the P4 service.
 */
public class P4Logger {

  /**
   * The stack trace of the throwable, as text.
   */
  public static String exceptionTrace(Throwable t) {
    StringWriter trace = new StringWriter();
    // printStackTrace also writes the traces of the causes.
    t.printStackTrace(new PrintWriter(trace));
    return trace.toString();
  }

}
