package com.sap.engine.services.dbpool.cci;

import com.sap.engine.services.dbpool.spi.LocalTXManagedConnectionImpl;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * The handle of an Open SQL managed connection: its calls are prepared as the physical connection
 * prepares them.
 */
public class CommonConnectionHandle extends ConnectionHandle {

  public CommonConnectionHandle(LocalTXManagedConnectionImpl mc, long id) {
    super(mc, id);
  }

  protected boolean isDirect() {
    // False: calls are prepared by the physical connection's prepareCall, not natively.
    return false;
  }

  protected CallableStatement preparePhysicalCall(String sql, boolean setTypeAndConcurrency, int resultSetType, int resultSetConcurrency) throws SQLException {
    // Type and concurrency reach the driver only when the caller gave them.
    return setTypeAndConcurrency ? getPhysicalConnection().prepareCall(sql, resultSetType, resultSetConcurrency) : getPhysicalConnection().prepareCall(sql);
  }
}
