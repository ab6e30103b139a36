package com.sap.engine.services.rmi_p4.exception;

import com.sap.tc.logging.Location;

/**
 * The P4 service's trace location.
 */
public class P4ResourceAccessor {

  /**
   * Same location name as P4ServiceFrame.location, so both write to one trace.
   */
  public static Location location = Location.getLocation("com.sap.engine.services.rmi_p4");

}
