/*
 * Writes a throwable's stack trace to the shared EJB trace location, at ERROR or INFO severity and
 * with an empty message. Both methods return the same throwable, so a caller can log and rethrow
 * in one expression.
 */
package com.sap.engine.services.ejb.util.debug;

import com.sap.engine.services.ejb.EJBResourceAccessor;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

public class Log {

  private static Location location = EJBResourceAccessor.location;
  private static Category category = EJBResourceAccessor.category;

  public static Throwable traceError(Throwable t) {
      location.traceThrowableT(Severity.ERROR, "", t);
    return t;
  }
  

  public static Throwable traceInfo(Throwable t) {
location.traceThrowableT(Severity.INFO, "", t);
	    return t;
  }
}
