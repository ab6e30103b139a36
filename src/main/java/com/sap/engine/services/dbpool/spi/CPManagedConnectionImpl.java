/*
 * Gives subclasses a constructor for managed connections over a vendor PooledConnection. It only
 * passes its arguments on to the local-transaction base, which opens the vendor connection,
 * applies the isolation level and picks the physical connection.
 */
package com.sap.engine.services.dbpool.spi;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;
import javax.sql.PooledConnection;

/**
 * A managed connection over a vendor PooledConnection of a ConnectionPoolDataSource.
 */
public abstract class CPManagedConnectionImpl extends LocalTXManagedConnectionImpl {

  protected CPManagedConnectionImpl(ManagedConnectionFactory mcf, ConnectionRequestInfo cri, PooledConnection con,
      int isolationLevel, long mcid, boolean is_vendor_sql) throws ResourceException {
    super(mcf, cri, con, isolationLevel, mcid, is_vendor_sql);
  }
}
