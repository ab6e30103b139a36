/*
 * Wraps one vendor pooled connection as a connector managed connection that offers only local
 * transactions. The constructor opens the vendor connection once, sets its isolation level and
 * keeps as the physical connection either that connection or a CommonConnection over it; the local
 * transaction and the metadata both use it. Handles enter the handle set through
 * addConnectionHandle or associateConnection and leave it through connectionClosed or cleanup.
 * Listeners registered here hear of handle closes directly and of vendor events through a wrapper.
 * After destroy, checkIfDestroyed makes associateConnection and getMetaData fail.
 */
package com.sap.engine.services.dbpool.spi;

import com.sap.engine.services.dbpool.cci.ConnectionHandle;
import com.sap.sql.jdbc.common.CommonConnection;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.IllegalStateException;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.sql.PooledConnection;
import javax.transaction.xa.XAResource;

/**
 * A managed connection over a vendor pooled connection, with local transactions. Its physical
 * connection is the SQL library's connection over the vendor's, or the vendor's own for vendor SQL;
 * the handles it gives out are kept in its connection set.
 */
public abstract class LocalTXManagedConnectionImpl implements ManagedConnection {

  protected ManagedConnectionFactory mcf;
  protected ConnectionRequestInfo cri;
  /** The id of the next handle. */
  protected long hid = 0;
  /**
   * Id given by the factory; it appears in exception messages and in toString.
   */
  protected long mcid;
  /**
   * When true the physical connection is the vendor's own; when false it is a CommonConnection
   * over it.
   */
  protected boolean is_vendor_sql;

  private PooledConnection pooledConnection;
  private Connection physicalConnection;
  /**
   * Keeps handles in insertion order, each stored once; access goes through this object's monitor.
   */
  private Set handles = new LinkedHashSet();
  /**
   * A Vector, so adding and removing listeners needs no extra lock; connectionClosed works on a
   * snapshot of it.
   */
  private Vector listeners = new Vector();
  /**
   * Set by destroy and never cleared.
   */
  private boolean destroyed = false;
  private PrintWriter logWriter = null;

  protected LocalTXManagedConnectionImpl(ManagedConnectionFactory mcf, ConnectionRequestInfo cri, PooledConnection con,
      int isolationLevel, long mcid, boolean is_vendor_sql) throws ResourceException {
    this.mcf = mcf;
    this.cri = cri;
    this.pooledConnection = con;
    this.mcid = mcid;
    this.is_vendor_sql = is_vendor_sql;
    try {
      Connection vendor = con.getConnection();
      // The value -1 keeps the vendor connection's own isolation level.
      if (isolationLevel != -1) {
        vendor.setTransactionIsolation(isolationLevel);
      }
      // The choice is made once here, and isVendorSQL reports the same flag.
      physicalConnection = is_vendor_sql ? vendor : CommonConnection.over(vendor);
    } catch (SQLException e) {
      // The SQLException is kept as the cause, and its text becomes the message.
      throw new ResourceAdapterInternalException(e.toString(), e);
    }
  }

  public ManagedConnectionFactory getManagedConnectionFactory() {
    return mcf;
  }

  public Connection getPhysicalConnection() {
    return physicalConnection;
  }

  /**
   * True when the physical connection is the vendor's own.
   */
  public boolean isVendorSQL() {
    return is_vendor_sql;
  }

  protected void checkIfDestroyed() throws ResourceException {
    if (destroyed) {
      throw new IllegalStateException("Managed connection " + mcid + " is destroyed.");
    }
  }

  protected synchronized void addConnectionHandle(Object handle) {
    handles.add(handle);
  }

  public synchronized Set getConnectionSet() {
    // Returns a copy, so callers can iterate it while handles are added or removed.
    return new LinkedHashSet(handles);
  }

  /**
   * A handle was closed: it leaves the connection set and the listeners are told.
   */
  public void connectionClosed(ConnectionHandle handle) {
    // Only the set removal is locked, so listeners are called without this object's monitor held.
    synchronized (this) {
      handles.remove(handle);
    }
    ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.CONNECTION_CLOSED);
    event.setConnectionHandle(handle);
    // Iterating a snapshot lets a listener add or remove listeners during notification without
    // disturbing the loop.
    Object[] current = listeners.toArray();
    for (int i = 0; i < current.length; i++) {
      ((ConnectionEventListener) current[i]).connectionClosed(event);
    }
  }

  /**
   * The connector listener hears of this connection's handles, and, through a JDBCListenerWrapper,
   * of the events of the vendor pooled connection.
   */
  public void addConnectionEventListener(ConnectionEventListener listener) {
    listeners.add(listener);
    // Each call registers a new wrapper over this connection with the vendor pooled connection.
    pooledConnection.addConnectionEventListener(new JDBCListenerWrapper(listener, this));
  }

  public void removeConnectionEventListener(ConnectionEventListener listener) {
    listeners.remove(listener);
    pooledConnection.removeConnectionEventListener(new JDBCListenerWrapper(listener, this));
  }

  /**
   * Closes the vendor pooled connection; a destroyed connection gives no handles.
   */
  public void destroy() throws ResourceException {
    // The check and the set happen together under the monitor, so only the first caller goes on
    // and later calls return at once.
    synchronized (this) {
      if (destroyed) {
        return;
      }
      destroyed = true;
    }
    // Handles are forgotten before the vendor connection is closed. If close fails, destroyed is
    // already true, so a second destroy returns without trying again.
    cleanup();
    try {
      pooledConnection.close();
    } catch (SQLException e) {
      throw new ResourceAdapterInternalException(e.toString(), e);
    }
  }

  /**
   * Forgets the handles given out.
   */
  public synchronized void cleanup() throws ResourceException {
    handles.clear();
  }

  /**
   * Moves a handle of another managed connection to this one; its open statements are prepared
   * here again.
   */
  public void associateConnection(Object connection) throws ResourceException {
    // A destroyed connection fails before the handle is touched.
    checkIfDestroyed();
    ConnectionHandle handle = (ConnectionHandle) connection;
    try {
      // The handle is rebound first; if this throws, the handle is not added to this connection's
      // set.
      handle.associate(this);
    } catch (SQLException e) {
      throw new ResourceAdapterInternalException(e.toString(), e);
    }
    addConnectionHandle(handle);
  }

  public XAResource getXAResource() throws ResourceException {
    // The base class offers only local transactions; XAManagedConnectionImpl overrides this.
    throw new NotSupportedException("Managed connection " + mcid + " has no XA resource.");
  }

  /**
   * A local transaction over the physical connection.
   */
  public LocalTransaction getLocalTransaction() throws ResourceException {
    return new LocalTransaction() {
      public void begin() throws ResourceException {
        // Beginning only turns auto-commit off; commit and rollback turn it back on.
        setAutoCommit(false);
      }

      public void commit() throws ResourceException {
        try {
          physicalConnection.commit();
        } catch (SQLException e) {
          throw new ResourceAdapterInternalException(e.toString(), e);
        }
        // Reached only when commit succeeded, so after a failed commit auto-commit stays off.
        setAutoCommit(true);
      }

      public void rollback() throws ResourceException {
        try {
          physicalConnection.rollback();
        } catch (SQLException e) {
          throw new ResourceAdapterInternalException(e.toString(), e);
        }
        setAutoCommit(true);
      }
    };
  }

  private void setAutoCommit(boolean autoCommit) throws ResourceException {
    try {
      physicalConnection.setAutoCommit(autoCommit);
    } catch (SQLException e) {
      throw new ResourceAdapterInternalException(e.toString(), e);
    }
  }

  /**
   * The database product and the user, as the physical connection tells them.
   */
  public ManagedConnectionMetaData getMetaData() throws ResourceException {
    checkIfDestroyed();
    final DatabaseMetaData metaData;
    try {
      // One metadata object is fetched here, and the four methods below each query it when called.
      metaData = physicalConnection.getMetaData();
    } catch (SQLException e) {
      throw new ResourceAdapterInternalException(e.toString(), e);
    }
    return new ManagedConnectionMetaData() {
      public String getEISProductName() throws ResourceException {
        try {
          return metaData.getDatabaseProductName();
        } catch (SQLException e) {
          throw new ResourceAdapterInternalException(e.toString(), e);
        }
      }

      public String getEISProductVersion() throws ResourceException {
        try {
          return metaData.getDatabaseProductVersion();
        } catch (SQLException e) {
          throw new ResourceAdapterInternalException(e.toString(), e);
        }
      }

      public int getMaxConnections() throws ResourceException {
        try {
          return metaData.getMaxConnections();
        } catch (SQLException e) {
          throw new ResourceAdapterInternalException(e.toString(), e);
        }
      }

      public String getUserName() throws ResourceException {
        try {
          return metaData.getUserName();
        } catch (SQLException e) {
          throw new ResourceAdapterInternalException(e.toString(), e);
        }
      }
    };
  }

  public void setLogWriter(PrintWriter out) {
    logWriter = out;
  }

  public PrintWriter getLogWriter() {
    return logWriter;
  }

  public String toString() {
    // For example, a subclass with mcid 7 prints as its class name followed by (7).
    return getClass().getName() + "(" + mcid + ")";
  }
}
