package com.sap.engine.services.security.login;

import com.sap.tc.logging.Location;

/**
 * Declares the tracer of the security sessions apart from SecurityContext, so that reading
 * SecurityContext.TRACER while SecuritySession is initialized does not initialize SecurityContext,
 * whose anonymous session would be built before SecuritySession has its tracer.
 */
class LoginTrace {

  /**
   * SecurityContext inherits this field, so SecurityContext.TRACER names it.
   */
  public static final Location TRACER = Location.getLocation("com.sap.engine.services.security");

}
