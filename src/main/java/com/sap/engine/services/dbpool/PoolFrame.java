package com.sap.engine.services.dbpool;

import com.sap.engine.services.dbpool.spi.ManagedConnectionFactoryImpl;

import javax.resource.spi.ManagedConnectionFactory;

/**
 * The connection pool service.
 */
public class PoolFrame {

  /**
   * The data source name of the factory's descriptor.
   */
  public static String getDSName(ManagedConnectionFactory mcf) {
    // Throws ClassCastException for a factory that is not a ManagedConnectionFactoryImpl.
    return ((ManagedConnectionFactoryImpl) mcf).getDescriptor().getDataSourceName();
  }

}
