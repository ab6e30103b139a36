/*
 * Creates and matches managed connections for one descriptor, and gives applications a DataSource
 * that gets its connections through a ConnectionManager. createManagedConnection numbers each
 * connection and gets the vendor data source, which is built once by reflection from a class name
 * and the descriptor's properties. It wraps that source's XA or pooled connection in one of four
 * managed connection classes, chosen by the descriptor's XA and SQL flags. matchManagedConnections
 * lets the manager reuse a live connection with equal request info, and factories are equal when
 * their descriptors are.
 */
package com.sap.engine.services.dbpool.spi;

import com.sap.engine.services.dbpool.deploy.JDBCDescriptor;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.security.auth.Subject;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.XADataSource;

/**
 * The managed connection factory of a JDBC 2.0 data source descriptor. The vendor data source is
 * its ConnectionPoolDataSource, or XADataSource when the descriptor is XA, created by class name
 * with the descriptor's properties set through its setters. Open SQL gives Common managed
 * connections, native and vendor SQL Direct ones.
 */
public class ManagedConnectionFactoryImpl implements ManagedConnectionFactory {

  /**
   * The vendor data source and the log writer are transient, so a deserialized factory builds its
   * vendor data source again on first use.
   */
  static final long serialVersionUID = 4118713396573766733L;

  private JDBCDescriptor descriptor;
  private transient Object vendorDataSource = null;
  private transient PrintWriter logWriter = null;
  /**
   * Next managed connection id, starting at 0 for each factory.
   */
  private long nextId = 0;

  public ManagedConnectionFactoryImpl(JDBCDescriptor descriptor) {
    this.descriptor = descriptor;
  }

  public JDBCDescriptor getDescriptor() {
    return descriptor;
  }

  public Object createConnectionFactory() throws ResourceException {
    // With no manager given, a DefaultConnectionManagerImpl allocates the connections.
    return createConnectionFactory(new DefaultConnectionManagerImpl());
  }

  /**
   * A data source whose connections the manager allocates.
   */
  public Object createConnectionFactory(final ConnectionManager manager) throws ResourceException {
    final ManagedConnectionFactory factory = this;
    return new DataSource() {
      private PrintWriter out = null;
      private int loginTimeout = 0;

      public Connection getConnection() throws SQLException {
        try {
          // Passes null request info, so connections matched for this data source are those made
          // with null info.
          return (Connection) manager.allocateConnection(factory, null);
        } catch (ResourceException e) {
          throw new SQLException(e.toString(), e);
        }
      }

      public Connection getConnection(String user, String password) throws SQLException {
        // Only the descriptor's user is used, so credentials given per call are refused.
        throw new SQLFeatureNotSupportedException("The descriptor names the user.");
      }

      public PrintWriter getLogWriter() {
        return out;
      }

      public void setLogWriter(PrintWriter writer) {
        out = writer;
      }

      // The timeout is only stored and returned; getConnection does not use it.
      public void setLoginTimeout(int seconds) {
        loginTimeout = seconds;
      }

      public int getLoginTimeout() {
        return loginTimeout;
      }

      public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
      }

      public Object unwrap(Class iface) throws SQLException {
        throw new SQLException("Not a wrapper of " + iface);
      }

      public boolean isWrapperFor(Class iface) {
        return false;
      }
    };
  }

  public ManagedConnection createManagedConnection(Subject subject, ConnectionRequestInfo info) throws ResourceException {
    // JDBC 1.x descriptors are refused before an id is used up.
    if (!descriptor.isNewDriver()) {
      throw new ResourceException("JDBC 1.x data source " + descriptor.getDataSourceName() + " has no managed connections.");
    }
    long id;
    synchronized (this) {
      // The monitor keeps concurrent callers from getting the same id.
      id = nextId++;
    }
    // Vendor SQL means neither Open nor native SQL. For example, native SQL gives false, so its
    // Direct connection wraps the vendor connection in a CommonConnection.
    boolean vendorSQL = !descriptor.isOpenSQL() && !descriptor.isNativeSQL();
    int isolation = descriptor.getIsolationLevel();
    try {
      if (descriptor.isXADS()) {
        // The cached data source is returned whatever class name is passed later, so the XA and
        // pooled branches share one instance per factory.
        XADataSource xads = (XADataSource) vendorDataSource(descriptor.getXADSClassName());
        if (descriptor.isOpenSQL()) {
          // Open SQL always passes false, so its physical connection is always a CommonConnection.
          return new CommonXAManagedConnectionImpl(this, info, xads.getXAConnection(), isolation, id, false);
        }
        return new DirectXAManagedConnectionImpl(this, info, xads.getXAConnection(), isolation, id, vendorSQL);
      }
      ConnectionPoolDataSource cpds = (ConnectionPoolDataSource) vendorDataSource(descriptor.getCPDSClassName());
      if (descriptor.isOpenSQL()) {
        return new CommonManagedConnectionImpl(this, info, cpds.getPooledConnection(), isolation, id, false);
      }
      return new DirectManagedConnectionImpl(this, info, cpds.getPooledConnection(), isolation, id, vendorSQL);
    } catch (SQLException e) {
      throw new ResourceAdapterInternalException(e.toString(), e);
    }
  }

  /**
   * The vendor data source, created on first use: each property of the descriptor goes to the
   * setter of its name, ignoring case, as a String, int or boolean.
   */
  private synchronized Object vendorDataSource(String className) throws ResourceException {
    // Built at most once per factory; the method is synchronized, so concurrent first calls create
    // one instance.
    if (vendorDataSource == null) {
      try {
        Object dataSource = Class.forName(className).getDeclaredConstructor().newInstance();
        Properties props = descriptor.getProps20();
        Method[] methods = dataSource.getClass().getMethods();
        for (Enumeration names = props.propertyNames(); names.hasMoreElements();) {
          String name = (String) names.nextElement();
          String value = props.getProperty(name);
          // A property with no matching setter is skipped without error.
          for (int i = 0; i < methods.length; i++) {
            Class[] types = methods[i].getParameterTypes();
            // The match ignores case, so a property named url finds setURL. The first one-argument
            // setter of that name wins, in whatever order getMethods returns them.
            if (methods[i].getName().equalsIgnoreCase("set" + name) && types.length == 1) {
              // For example, "30" for an int setter becomes Integer 30, and a non-numeric value
              // throws NumberFormatException, which is caught below. A boolean setter gets
              // Boolean.valueOf, so anything other than true in any case gives false; any other
              // type gets the String.
              Object arg = (types[0] == int.class) ? (Object) new Integer(value) : (types[0] == boolean.class) ? (Object) Boolean.valueOf(value) : value;
              methods[i].invoke(dataSource, new Object[] {arg});
              break;
            }
          }
        }
        // Stored only after every setter has succeeded, so a failure leaves it null and the next
        // call tries again.
        vendorDataSource = dataSource;
      } catch (Exception e) {
        // A failure in class loading, construction or a setter, including an exception thrown
        // inside a setter, comes out as a ResourceAdapterInternalException.
        throw new ResourceAdapterInternalException(e.toString(), e);
      }
    }
    return vendorDataSource;
  }

  /**
   * The first connection of the set made for the same request info that is not destroyed.
   */
  public ManagedConnection matchManagedConnections(Set connections, Subject subject, ConnectionRequestInfo info) {
    for (Iterator it = connections.iterator(); it.hasNext();) {
      Object next = it.next();
      // Other ManagedConnection types in the set are ignored.
      if (next instanceof LocalTXManagedConnectionImpl) {
        LocalTXManagedConnectionImpl mc = (LocalTXManagedConnectionImpl) next;
        try {
          // Destroyed connections are passed over instead of failing the match.
          mc.checkIfDestroyed();
        } catch (ResourceException e) {
          continue;
        }
        // Null info matches only connections made with null info; otherwise the equals of the
        // given info decides.
        if ((info == null) ? mc.cri == null : info.equals(mc.cri)) {
          return mc;
        }
      }
    }
    // Null tells the manager that no connection matched.
    return null;
  }

  public void setLogWriter(PrintWriter out) {
    logWriter = out;
  }

  public PrintWriter getLogWriter() {
    return logWriter;
  }

  public boolean equals(Object obj) {
    return (obj instanceof ManagedConnectionFactoryImpl) && descriptor.equals(((ManagedConnectionFactoryImpl) obj).descriptor);
  }

  public int hashCode() {
    // Uses only the data source name, or 0 when that name is null.
    return (descriptor.getDataSourceName() == null) ? 0 : descriptor.getDataSourceName().hashCode();
  }
}
