package com.sap.engine.services.dbpool.spi;

import com.sap.engine.services.dbpool.PoolFrame;
import com.sap.engine.services.dbpool.cci.CommonConnectionHandle;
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
 * <code>CommonConnectionHandle</code> objects.
 */
public class CommonXAManagedConnectionImpl extends XAManagedConnectionImpl {
  private static Location location = Location.getLocation(CommonXAManagedConnectionImpl.class);

  public CommonXAManagedConnectionImpl(
    ManagedConnectionFactory mcf, 
    ConnectionRequestInfo cri, 
    XAConnection xacon, 
    int isolationLevel, 
    long mcid, 
    boolean is_vendor_sql) 
    throws ResourceException {
    
    super(mcf, cri, xacon, isolationLevel, mcid, is_vendor_sql);
  }

  // Returns a CommonConnectionHandle for this managed connection.
  public Object getConnection( 
    Subject subject, 
    ConnectionRequestInfo connectionRequestInfo) 
    throws ResourceException {
  
    // Returns a new CommonConnectionHandle on each call. The subject is not used.
    if (location.beLogged(Severity.DEBUG)) {
      location.logT(Severity.DEBUG, "--> CommonXAManagedConnectionImpl.getConnection(): DataSource name = " + PoolFrame.getDSName(mcf) + ". CommonXAManagedConnectionImpl ID = " + this);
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
    CommonConnectionHandle jdbcCon = new CommonConnectionHandle(this, hid++);
    // The handle is registered before it is returned, so it is in the connection set as soon as
    // the caller has it.
    addConnectionHandle(jdbcCon); 
    // NOTE: LOGICAL CONNECTIONS should be added to the ConnectionSet

    if (location.beLogged(Severity.DEBUG)) {
      location.logT(Severity.DEBUG, "<-- CommonXAManagedConnectionImpl.getConnection(): DataSource name = " + PoolFrame.getDSName(mcf) + ". CommonXAManagedConnectionImpl ID = " + this + ". Returned CommonConnectionHandle object: " + jdbcCon);
    }

    return jdbcCon;
  }
}
