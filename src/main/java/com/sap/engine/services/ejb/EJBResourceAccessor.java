package com.sap.engine.services.ejb;

import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

/**
 * The EJB container's trace location and log category.
 */
public class EJBResourceAccessor {

  /**
   * Static, and looked up once when the class loads.
   */
  public static Location location = Location.getLocation("com.sap.engine.services.ejb");
  public static Category category = Category.getCategory("/System/Server/EJB");
}
