/*
 * Hands out CommonConnectionHandle logical handles over a pooled physical connection whose setup
 * lives in CPManagedConnectionImpl. getConnection checks the managed connection first and then
 * demands that the request info match the one given at construction. It numbers each new handle
 * from the inherited hid counter and registers it in the handle set before returning it.
 */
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
import javax.sql.PooledConnection;

/**
 * Managed connection over a vendor <code>PooledConnection</code> that hands out
 * <code>CommonConnectionHandle</code> objects.
 */

public class CommonManagedConnectionImpl extends CPManagedConnectionImpl {
  private static Location location = Location.getLocation(CommonManagedConnectionImpl.class);

  public CommonManagedConnectionImpl(
    ManagedConnectionFactory mcf,
    ConnectionRequestInfo cri,
    PooledConnection con,
    int isolationLevel,
    long mcid,
    boolean is_vendor_sql)
    throws ResourceException {

    super(mcf, cri, con, isolationLevel, mcid, is_vendor_sql);
  }

  public Object getConnection(Subject subject, ConnectionRequestInfo connectionRequestInfo)
    throws ResourceException {

    if (location.beLogged(Severity.DEBUG)) {
      location.logT(Severity.DEBUG, "--> CommonManagedConnectionImpl.getConnection(): DataSource name = " +
        PoolFrame.getDSName(mcf) + ". CommonManagedConnectionImpl ID = " + this);
    }

    checkIfDestroyed();

    // both cri are not null and not equal OR
    // the requested cri is null and cri of this mc is not null
    if ((connectionRequestInfo != null && !connectionRequestInfo.equals(cri)) ||
      (connectionRequestInfo == null && cri != null)) {
      // A null request matches only when this connection's cri is also null, and a non-null
      // request must be equal to it, so new info against a null cri is refused.
      throw new BaseSecurityException("dbpool_0700");
    }

    // hid++ gives this handle the current counter and then advances it: if hid is 5, this handle
    // gets 5 and the next one gets 6.
    CommonConnectionHandle jdbcCon = new CommonConnectionHandle(this, hid++);

// NOTE: LOGICAL CONNECTIONS should be added to the ConnectionSet
    addConnectionHandle(jdbcCon);

    if (location.beLogged(Severity.DEBUG)) {
      location.logT(Severity.DEBUG, "<-- CommonManagedConnectionImpl.getConnection(): DataSource name = " +
        PoolFrame.getDSName(mcf) + ". CommonManagedConnectionImpl ID = " + this +
        ". Returned CommonConnectionHandle object: " + jdbcCon);
    }

    return jdbcCon;
  }

}
