/*
 * Adds XA support to the local-transaction managed connection. The vendor XAConnection is passed
 * up as its pooled connection and also kept here, so getXAResource can return its XAResource.
 */
package com.sap.engine.services.dbpool.spi;

import java.sql.SQLException;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/**
 * A managed connection over a vendor XAConnection of an XADataSource, giving its XAResource.
 */
public abstract class XAManagedConnectionImpl extends LocalTXManagedConnectionImpl {

  private XAConnection xacon;

  protected XAManagedConnectionImpl(ManagedConnectionFactory mcf, ConnectionRequestInfo cri, XAConnection xacon,
      int isolationLevel, long mcid, boolean is_vendor_sql) throws ResourceException {
    super(mcf, cri, xacon, isolationLevel, mcid, is_vendor_sql);
    this.xacon = xacon;
  }

  public XAResource getXAResource() throws ResourceException {
    // A destroyed connection fails here instead of handing out the XAResource of a closed vendor
    // connection.
    checkIfDestroyed();
    try {
      return xacon.getXAResource();
    } catch (SQLException e) {
      throw new ResourceAdapterInternalException(e.toString(), e);
    }
  }
}
