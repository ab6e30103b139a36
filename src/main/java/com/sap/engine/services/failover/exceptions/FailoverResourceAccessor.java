/*
 * Keeps the failover service's log category and trace location in static fields, which stay null
 * until init sets them.
 */
package com.sap.engine.services.failover.exceptions;

import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

/**
 * The failover service's log category and trace location.
 */
public class FailoverResourceAccessor {

  public static Category category = null;
  public static Location location = null;

  /**
   * Must run before DatabasePersistentStorage traces a table failure through location.
   */
  public static void init(Category category, Location location) {
    FailoverResourceAccessor.category = category;
    FailoverResourceAccessor.location = location;
  }

}
