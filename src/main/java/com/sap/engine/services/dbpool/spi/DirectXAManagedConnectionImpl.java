package com.sap.engine.services.dbpool.spi;

import com.sap.engine.services.dbpool.PoolFrame;
import com.sap.engine.services.dbpool.cci.DirectConnectionHandle;
import com.sap.engine.services.dbpool.exceptions.BaseSecurityException;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;
import javax.sql.XAConnection;

/**
 * XA managed connection over a vendor <code>XAConnection</code> that hands out
 * <code>DirectConnectionHandle</code> objects.
 */

public class DirectXAManagedConnectionImpl extends XAManagedConnectionImpl {
  private static Location location = Location.getLocation(DirectXAManagedConnectionImpl.class);

  public DirectXAManagedConnectionImpl(
    ManagedConnectionFactory mcf, 
    ConnectionRequestInfo cri, 
    XAConnection xacon, 
    int isolationLevel, 
    long mcid, 
    boolean is_vendor_sql) 
    throws ResourceException {

    super(mcf, cri, xacon, isolationLevel, mcid, is_vendor_sql);
  }

  // Returns a DirectConnectionHandle for this managed connection.
  public Object getConnection( 
    Subject subject, 
    ConnectionRequestInfo connectionRequestInfo) 
    throws ResourceException {
  
    // Returns a new DirectConnectionHandle on each call. The subject is not used.
    if (location.beLogged(Severity.DEBUG)) {
      location.logT(Severity.DEBUG, "--> DirectXAManagedConnectionImpl.getConnection(): DataSource name = " + PoolFrame.getDSName(mcf) + ". DirectXAManagedConnectionImpl ID = " + this);
    }

    // This check runs first, so a destroyed connection fails before the request info is compared.
    checkIfDestroyed();

    // both cri are not null and not equal OR
    // the requested cri is null and cri of this mc is not null
    if ((connectionRequestInfo != null && !connectionRequestInfo.equals(cri)) || 
        connectionRequestInfo == null && cri != null) {
      // A non-null request info must equal this connection's own. Null passes only when this
      // connection's own is also null.
      throw new BaseSecurityException("dbpool_0700");
    }

    // Each handle takes the current hid, which then grows by one. For example, hid 4 gives handle
    // 4 and leaves hid at 5.
    DirectConnectionHandle jdbcCon = new DirectConnectionHandle(this, hid++);
    // The handle is registered before it is returned, so it is in the connection set as soon as
    // the caller has it.
    addConnectionHandle(jdbcCon); 
    // NOTE: LOGICAL CONNECTIONS should be added to the ConnectionSet

    if (location.beLogged(Severity.DEBUG)) {
      location.logT(Severity.DEBUG, "<-- DirectXAManagedConnectionImpl.getConnection(): DataSource name = " + PoolFrame.getDSName(mcf) + ". DirectXAManagedConnectionImpl ID = " + this + ". Returned DirectConnectionHandle object: " + jdbcCon);
    }

    return jdbcCon;
  }
}
