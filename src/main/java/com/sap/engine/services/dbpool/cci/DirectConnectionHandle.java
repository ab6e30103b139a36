package com.sap.engine.services.dbpool.cci;

import com.sap.engine.services.dbpool.spi.LocalTXManagedConnectionImpl;
import com.sap.sql.jdbc.common.CommonConnection;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * The handle of a native SQL managed connection: its calls are prepared as native calls of the SQL
 * library's connection, or by the vendor's connection itself for vendor SQL.
 */
public class DirectConnectionHandle extends ConnectionHandle {

  public DirectConnectionHandle(LocalTXManagedConnectionImpl mc, long id) {
    super(mc, id);
  }

  /**
   * False for vendor SQL, so calls are prepared by the vendor connection's own prepareCall instead
   * of as native calls.
   */
  protected boolean isDirect() {
    return !mc.isVendorSQL();
  }

  protected CallableStatement preparePhysicalCall(String sql, boolean setTypeAndConcurrency, int resultSetType, int resultSetConcurrency) throws SQLException {
    if (!isDirect()) {
      return setTypeAndConcurrency ? getPhysicalConnection().prepareCall(sql, resultSetType, resultSetConcurrency) : getPhysicalConnection().prepareCall(sql);
    }
    // This cast holds only because a managed connection without vendor SQL keeps the
    // CommonConnection.over wrapper as its physical connection.
    CommonConnection connection = (CommonConnection) getPhysicalConnection();
    return setTypeAndConcurrency ? connection.prepareDirectCall(sql, resultSetType, resultSetConcurrency) : connection.prepareDirectCall(sql);
  }
}
