/*
 * Builds ManagedConnectionFactoryImpl instances from JDBC 2.0 descriptors that point at an
 * in-memory H2 database, and checks which managed connection and handle types each SQL engine and
 * XA setting produces. It also checks how handles run SQL, close and move to another managed
 * connection, and what a vendor error event does. FailingDataSource wraps H2's pooled connections
 * in a proxy that records every registered event listener, so that fail() can later report a
 * broken link to the pool. The named in-memory database lives on across connections in the JVM, so
 * tests that use the same URL see the same tables.
 */
package com.sap.engine.services.dbpool.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.sap.engine.services.dbpool.cci.CommonConnectionHandle;
import com.sap.engine.services.dbpool.cci.ConnectionHandle;
import com.sap.engine.services.dbpool.cci.DirectConnectionHandle;
import com.sap.engine.services.dbpool.deploy.JDBCDescriptor;
import com.sap.engine.services.dbpool.exceptions.BaseSecurityException;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;

class ConnectionPoolTest {

  /** A vendor data source whose pooled connections the test can make fail, as a driver would on a broken link. */
  public static class FailingDataSource implements ConnectionPoolDataSource {
    /**
     * Static and shared by every instance, holding pairs of proxy and listener. The shown code
     * never clears it, so fail() notifies every pooled connection recorded so far in the JVM.
     */
    static Vector listeners = new Vector();
    private JdbcDataSource h2 = new JdbcDataSource();

    /**
     * Passes the URL on to the wrapped H2 data source.
     */
    public void setURL(String url) {
      h2.setURL(url);
    }

    /**
     * User and password are ignored, and every request goes to the no-argument variant.
     */
    public PooledConnection getPooledConnection(String user, String password) throws SQLException {
      return getPooledConnection();
    }

    public PrintWriter getLogWriter() {
      return null;
    }

    public void setLogWriter(PrintWriter out) {
    }

    public void setLoginTimeout(int seconds) {
    }

    public int getLoginTimeout() {
      return 0;
    }

    public Logger getParentLogger() {
      return null;
    }

    public PooledConnection getPooledConnection() throws SQLException {
      final PooledConnection real = h2.getPooledConnection();
      // Each call is forwarded to the real H2 pooled connection. A listener registration is
      // recorded together with the proxy, so the error event later names the connection object
      // that the pool holds.
      return (PooledConnection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {PooledConnection.class}, new InvocationHandler() {
        public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
          if (method.getName().equals("addConnectionEventListener")) {
            listeners.add(new Object[] {proxy, args[0]});
          }
          return method.invoke(real, args);
        }
      });
    }

    /**
     * Sends connectionErrorOccurred to every recorded listener, with the proxy as source and an
     * SQLException as cause.
     */
    static void fail() {
      for (int i = 0; i < listeners.size(); i++) {
        Object[] entry = (Object[]) listeners.get(i);
        ((ConnectionEventListener) entry[1]).connectionErrorOccurred(new ConnectionEvent((PooledConnection) entry[0], new SQLException("broken")));
      }
    }
  }

  /**
   * Uses the same class for both the XA and the ConnectionPoolDataSource settings.
   * DB_CLOSE_DELAY=-1 keeps the named H2 database alive after its last connection closes.
   */
  static JDBCDescriptor descriptor(String engine, boolean xa, String dataSourceClass) {
    JDBCDescriptor descriptor = new JDBCDescriptor();
    descriptor.setDataSourceName("ds_" + engine);
    descriptor.setNewDriver(true);
    descriptor.setSQLEngine(engine);
    descriptor.setXADS(xa);
    descriptor.setXADSClassName(dataSourceClass);
    descriptor.setCPDSClassName(dataSourceClass);
    // The first test checks that the physical connection actually reports this isolation level.
    descriptor.setIsolationLevel(Connection.TRANSACTION_SERIALIZABLE);
    Properties props = new Properties();
    props.setProperty("URL", "jdbc:h2:mem:pool;DB_CLOSE_DELAY=-1");
    descriptor.setProps20(props);
    return descriptor;
  }

  @Test
  void handlesRunSqlAndClosingDestroysTheManagedConnection() throws Exception {
    // open_sql without XA, reached through a connection manager, yields a CommonConnectionHandle.
    ManagedConnectionFactoryImpl factory = new ManagedConnectionFactoryImpl(descriptor("open_sql", false, "org.h2.jdbcx.JdbcDataSource"));
    DataSource dataSource = (DataSource) factory.createConnectionFactory(new DefaultConnectionManagerImpl());
    ConnectionHandle handle = (ConnectionHandle) dataSource.getConnection();
    assertTrue(handle instanceof CommonConnectionHandle);
    assertEquals(Connection.TRANSACTION_SERIALIZABLE, handle.getPhysicalConnection().getTransactionIsolation());
    // IF NOT EXISTS is needed because the database outlives each connection.
    handle.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS T (N INT)");
    handle.prepareStatement("INSERT INTO T VALUES (42)").executeUpdate();
    ResultSet rows = handle.createStatement().executeQuery("SELECT N FROM T");
    assertTrue(rows.next());
    assertEquals(42, rows.getInt(1));

    Connection physical = handle.getPhysicalConnection();
    // Closing the handle also closes its physical connection, and the closed handle then refuses
    // to create statements.
    handle.close();
    assertTrue(physical.isClosed());
    try {
      handle.createStatement();
      fail("closed handle");
    } catch (SQLException expected) {
    }
  }

  @Test
  void sqlEnginesPickTheHandleAndXaGivesTheVendorResource() throws Exception {
    // native_sql with XA yields DirectXAManagedConnectionImpl, which has an XAResource and hands
    // out DirectConnectionHandle. open_sql with XA yields CommonXAManagedConnectionImpl, and
    // vendor_sql without XA yields DirectManagedConnectionImpl with isVendorSQL true.
    ManagedConnectionFactoryImpl nativeSql = new ManagedConnectionFactoryImpl(descriptor("native_sql", true, "org.h2.jdbcx.JdbcDataSource"));
    LocalTXManagedConnectionImpl xa = (LocalTXManagedConnectionImpl) nativeSql.createManagedConnection(null, null);
    assertTrue(xa instanceof DirectXAManagedConnectionImpl);
    assertNotNull(xa.getXAResource());
    assertTrue(xa.getConnection(null, null) instanceof DirectConnectionHandle);
    assertTrue(new ManagedConnectionFactoryImpl(descriptor("open_sql", true, "org.h2.jdbcx.JdbcDataSource")).createManagedConnection(null, null) instanceof CommonXAManagedConnectionImpl);
    LocalTXManagedConnectionImpl vendor = (LocalTXManagedConnectionImpl) new ManagedConnectionFactoryImpl(descriptor("vendor_sql", false, "org.h2.jdbcx.JdbcDataSource")).createManagedConnection(null, null);
    assertTrue(vendor instanceof DirectManagedConnectionImpl && vendor.isVendorSQL());

    // A ConnectionRequestInfo other than the one the connection was made with (null) is refused
    // with BaseSecurityException "dbpool_0700".
    ConnectionRequestInfo other = new ConnectionRequestInfo() {
    };
    try {
      xa.getConnection(null, other);
      fail("another request info");
    } catch (BaseSecurityException expected) {
      assertEquals("dbpool_0700", expected.getMessage());
    }
    // After destroy, asking for a handle throws ResourceException.
    xa.destroy();
    try {
      xa.getConnection(null, null);
      fail("destroyed");
    } catch (ResourceException expected) {
    }
    // A JDBC 1.x descriptor is refused by createManagedConnection with ResourceException.
    JDBCDescriptor old = descriptor("open_sql", false, null);
    old.setNewDriver(false);
    try {
      new ManagedConnectionFactoryImpl(old).createManagedConnection(null, null);
      fail("JDBC 1.x");
    } catch (ResourceException expected) {
    }
  }

  @Test
  void callableStatementsSurviveReassociation() throws Exception {
    ManagedConnectionFactoryImpl factory = new ManagedConnectionFactoryImpl(descriptor("native_sql", false, "org.h2.jdbcx.JdbcDataSource"));
    LocalTXManagedConnectionImpl first = (LocalTXManagedConnectionImpl) factory.createManagedConnection(null, null);
    ConnectionHandle handle = (ConnectionHandle) first.getConnection(null, null);
    // JDBC call escape syntax: the function's result goes to out parameter 1 and the argument to
    // parameter 2.
    CallableStatement call = handle.prepareCall("{? = call ABS(?)}");
    call.registerOutParameter(1, Types.VARCHAR);
    // The later registration as INTEGER is the one that holds; getObject returns an Integer
    // further down.
    call.registerOutParameter(1, Types.INTEGER);
    call.setMaxRows(3);
    call.setInt(2, -5);
    call.execute();
    assertEquals(5, call.getInt(1));

    LocalTXManagedConnectionImpl second = (LocalTXManagedConnectionImpl) factory.createManagedConnection(null, null);
    // associateConnection moves the handle onto second's physical connection, and the statement
    // still keeps max rows 3, takes new parameters and runs on it.
    second.associateConnection(handle);
    assertSame(second.getPhysicalConnection(), handle.getPhysicalConnection());
    assertEquals(3, call.getMaxRows());
    call.setInt(2, -7);
    call.execute();
    // ABS(-7) comes back as the Integer 7.
    assertEquals(new Integer(7), call.getObject(1));
    try {
      // The type-map variant reaches the H2 driver, which refuses it with
      // SQLFeatureNotSupportedException.
      call.getObject(1, new HashMap());
      fail("the driver answers a type map itself");
    } catch (SQLFeatureNotSupportedException expected) {
    }
    // The statement reports the handle as its connection, not the physical connection.
    assertSame(handle, call.getConnection());
    first.destroy();
    second.destroy();
  }

  @Test
  void aVendorErrorDestroysTheManagedConnection() throws Exception {
    ManagedConnectionFactoryImpl factory = new ManagedConnectionFactoryImpl(descriptor("open_sql", false, FailingDataSource.class.getName()));
    DataSource dataSource = (DataSource) factory.createConnectionFactory(new DefaultConnectionManagerImpl());
    ConnectionHandle handle = (ConnectionHandle) dataSource.getConnection();
    // The error event makes the pool close the physical connection, while the handle itself is not
    // marked closed.
    FailingDataSource.fail();
    assertTrue(handle.getPhysicalConnection().isClosed());
    assertFalse(handle.isClosed());
  }
}
