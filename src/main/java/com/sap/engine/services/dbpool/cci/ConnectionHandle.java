/*
 * Gives a client a java.sql.Connection whose calls go to the physical connection of the managed
 * connection it currently holds, most of them failing first once the handle is closed. Statements
 * from createStatement with no or two arguments, and from prepareStatement and prepareCall with
 * one or three, are wrapped, given their SQL and result-set settings, and kept in a list.
 * associate swaps the managed connection and has each kept wrapper reassociate. close closes the
 * wrappers before telling the managed connection. Subclasses decide how calls are prepared on the
 * physical connection and whether the wrappers are direct.
 */
package com.sap.engine.services.dbpool.cci;

import com.sap.engine.services.dbpool.PoolFrame;
import com.sap.engine.services.dbpool.spi.LocalTXManagedConnectionImpl;
import com.sap.engine.services.dbpool.wrappers.CallableStatementWrapper;
import com.sap.engine.services.dbpool.wrappers.PreparedStatementWrapper;
import com.sap.engine.services.dbpool.wrappers.StatementWrapper;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;

/**
 * What the connection handles of the managed connections share: a java.sql.Connection over the
 * managed connection's physical connection whose statements are wrappers, kept while they are open
 * so that they can move with the handle to another managed connection.
 */
public abstract class ConnectionHandle implements Connection {

  /**
   * The managed connection whose physical connection serves the calls; associate replaces it, so
   * the physical connection is looked up on every call rather than kept.
   */
  protected LocalTXManagedConnectionImpl mc;
  /**
   * Used only in the closed message and in toString.
   */
  protected long id;
  /**
   * Set by close and never cleared, so a closed handle stays closed.
   */
  private boolean closed = false;
  /**
   * The open wrappers in the order they were made: opened adds them and statementClosed removes
   * them.
   */
  private Vector statements = new Vector();

  protected ConnectionHandle(LocalTXManagedConnectionImpl mc, long id) {
    this.mc = mc;
    this.id = id;
  }

  /**
   * The guard most methods run first; it looks only at this handle's flag, not at the physical
   * connection.
   */
  public void checkIfValid() throws SQLException {
    if (closed) {
      throw new SQLException("Connection handle " + id + " is closed.");
    }
  }

  /**
   * Makes no validity check, so it still answers after close.
   */
  public Connection getPhysicalConnection() throws SQLException {
    return mc.getPhysicalConnection();
  }

  /**
   * PoolFrame.getDSName casts the factory to ManagedConnectionFactoryImpl, so a factory of any
   * other class throws ClassCastException.
   */
  public String getDataSourceName() {
    return PoolFrame.getDSName(mc.getManagedConnectionFactory());
  }

  /**
   * Whether the handle prepares calls as native ones, through the SQL library's connection.
   */
  protected abstract boolean isDirect();

  /**
   * Prepares the call on the physical connection, as the handle's SQL engine does.
   */
  protected abstract CallableStatement preparePhysicalCall(String sql, boolean setTypeAndConcurrency, int resultSetType, int resultSetConcurrency) throws SQLException;

  /**
   * Closes the open statements and tells the managed connection.
   */
  public void close() throws SQLException {
    // A second close does nothing, so the managed connection is told only once.
    if (closed) {
      return;
    }
    // Walks a copy, so removals from the list during a wrapper's close cannot skip entries.
    Object[] open = statements.toArray();
    for (int i = 0; i < open.length; i++) {
      ((StatementWrapper) open[i]).close();
    }
    // The flag is set only after every statement closes; if one close throws, the handle stays
    // open and mc is not told.
    closed = true;
    // The managed connection hears last, once the statements are closed.
    mc.connectionClosed(this);
  }

  /**
   * Reflects only close on this handle; the physical connection may be closed while this still
   * returns false.
   */
  public boolean isClosed() {
    return closed;
  }

  /**
   * Moves the handle to another managed connection; its open statements are prepared there again.
   */
  public void associate(LocalTXManagedConnectionImpl newMc) throws SQLException {
    // A closed handle cannot be moved.
    checkIfValid();
    // mc changes first, so getPhysicalConnection already answers from the new managed connection
    // when the wrappers reassociate.
    mc = newMc;
    // Iterates a copy of the list, as close does.
    Object[] open = statements.toArray();
    for (int i = 0; i < open.length; i++) {
      ((StatementWrapper) open[i]).associateStatement();
    }
  }

  /**
   * Removing a statement that is not in the list does nothing; Vector.remove matches with equals.
   */
  public void statementClosed(StatementWrapper statement) {
    statements.remove(statement);
  }

  /**
   * Hands each new wrapper this handle, its SQL, whether type and concurrency were given, and
   * isDirect, then records it as open; false with 0, 0 marks the default form.
   */
  private Statement opened(StatementWrapper statement, String sql, boolean setTypeAndConcurrency, int resultSetType, int resultSetConcurrency) {
    statement.initWrapper(this, sql, setTypeAndConcurrency, resultSetType, resultSetConcurrency, isDirect());
    statements.add(statement);
    return statement;
  }

  /**
   * Plain statements carry null SQL because nothing is prepared.
   */
  public Statement createStatement() throws SQLException {
    checkIfValid();
    return opened(new StatementWrapper(getPhysicalConnection().createStatement()), null, false, 0, 0);
  }

  /**
   * The type and concurrency go both to the physical call and to the wrapper, with the flag true.
   */
  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
    checkIfValid();
    return opened(new StatementWrapper(getPhysicalConnection().createStatement(resultSetType, resultSetConcurrency)), null, true, resultSetType, resultSetConcurrency);
  }

  /**
   * The physical statement is prepared before the wrapper exists; if that throws, nothing is
   * recorded.
   */
  public PreparedStatement prepareStatement(String sql) throws SQLException {
    checkIfValid();
    return (PreparedStatement) opened(new PreparedStatementWrapper(getPhysicalConnection().prepareStatement(sql)), sql, false, 0, 0);
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    checkIfValid();
    return (PreparedStatement) opened(new PreparedStatementWrapper(getPhysicalConnection().prepareStatement(sql, resultSetType, resultSetConcurrency)), sql, true, resultSetType, resultSetConcurrency);
  }

  /**
   * Goes through preparePhysicalCall so the subclass picks how the call is prepared; the 0, 0 are
   * ignored while the flag is false.
   */
  public CallableStatement prepareCall(String sql) throws SQLException {
    checkIfValid();
    return (CallableStatement) opened(new CallableStatementWrapper(preparePhysicalCall(sql, false, 0, 0)), sql, false, 0, 0);
  }

  /**
   * Passes the same settings both to the subclass and to the wrapper, so a reassociated call can
   * be made with them again.
   */
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    checkIfValid();
    return (CallableStatement) opened(new CallableStatementWrapper(preparePhysicalCall(sql, true, resultSetType, resultSetConcurrency)), sql, true, resultSetType, resultSetConcurrency);
  }

  /**
   * Shows the full class name, the id and the managed connection's own text, e.g.
   * com.sap.engine.services.dbpool.cci.CommonConnectionHandle(7) of followed by mc.
   */
  public String toString() {
    return getClass().getName() + "(" + id + ") of " + mc;
  }


  /**
   * @see java.sql.Connection#abort(java.util.concurrent.Executor)
   */
  public void abort(Executor executor) throws SQLException {
    // Aborts the physical connection itself, not just this handle; the handle's closed flag stays
    // false.
    this.checkIfValid();
    getPhysicalConnection().abort(executor);
  }

  /**
   * @see java.sql.Connection#clearWarnings()
   */
  public void clearWarnings() throws SQLException {
    this.checkIfValid();
    getPhysicalConnection().clearWarnings();
  }

  /**
   * @see java.sql.Connection#commit()
   */
  public void commit() throws SQLException {
    // Commits on the current physical connection directly; the managed connection itself is not
    // called.
    this.checkIfValid();
    getPhysicalConnection().commit();
  }

  /**
   * @see java.sql.Connection#createArrayOf(java.lang.String, Object[])
   */
  public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
    this.checkIfValid();
    return getPhysicalConnection().createArrayOf(typeName, elements);
  }

  /**
   * @see java.sql.Connection#createBlob()
   */
  public Blob createBlob() throws SQLException {
    this.checkIfValid();
    return getPhysicalConnection().createBlob();
  }

  /**
   * @see java.sql.Connection#createClob()
   */
  public Clob createClob() throws SQLException {
    this.checkIfValid();
    return getPhysicalConnection().createClob();
  }

  /**
   * @see java.sql.Connection#createNClob()
   */
  public NClob createNClob() throws SQLException {
    this.checkIfValid();
    return getPhysicalConnection().createNClob();
  }

  /**
   * @see java.sql.Connection#createSQLXML()
   */
  public SQLXML createSQLXML() throws SQLException {
    this.checkIfValid();
    return getPhysicalConnection().createSQLXML();
  }

  /**
   * @see java.sql.Connection#createStatement(int, int, int)
   */
  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    // Unlike the wrapped forms, this holdability variant returns the physical statement itself: it
    // is not recorded, not closed by close and not moved by associate.
    this.checkIfValid();
    return getPhysicalConnection().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  /**
   * @see java.sql.Connection#createStruct(java.lang.String, Object[])
   */
  public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    this.checkIfValid();
    return getPhysicalConnection().createStruct(typeName, attributes);
  }

  /**
   * @see java.sql.Connection#getAutoCommit()
   */
  public boolean getAutoCommit() throws SQLException {
    this.checkIfValid();
    // Reads from whatever physical connection mc has now, so after associate it may differ from
    // the value set earlier.
    return getPhysicalConnection().getAutoCommit();
  }

  /**
   * @see java.sql.Connection#getCatalog()
   */
  public String getCatalog() throws SQLException {
    this.checkIfValid();
    return getPhysicalConnection().getCatalog();
  }

  /**
   * @see java.sql.Connection#getClientInfo()
   */
  public Properties getClientInfo() throws SQLException {
    this.checkIfValid();
    return getPhysicalConnection().getClientInfo();
  }

  /**
   * @see java.sql.Connection#getClientInfo(java.lang.String)
   */
  public String getClientInfo(String name) throws SQLException {
    this.checkIfValid();
    return getPhysicalConnection().getClientInfo(name);
  }

  /**
   * @see java.sql.Connection#getHoldability()
   */
  public int getHoldability() throws SQLException {
    this.checkIfValid();
    return getPhysicalConnection().getHoldability();
  }

  /**
   * @see java.sql.Connection#getMetaData()
   */
  public DatabaseMetaData getMetaData() throws SQLException {
    this.checkIfValid();
    return getPhysicalConnection().getMetaData();
  }

  /**
   * @see java.sql.Connection#getNetworkTimeout()
   */
  public int getNetworkTimeout() throws SQLException {
    this.checkIfValid();
    return getPhysicalConnection().getNetworkTimeout();
  }

  /**
   * @see java.sql.Connection#getSchema()
   */
  public String getSchema() throws SQLException {
    this.checkIfValid();
    return getPhysicalConnection().getSchema();
  }

  /**
   * @see java.sql.Connection#getTransactionIsolation()
   */
  public int getTransactionIsolation() throws SQLException {
    this.checkIfValid();
    return getPhysicalConnection().getTransactionIsolation();
  }

  /**
   * @see java.sql.Connection#getTypeMap()
   */
  public Map getTypeMap() throws SQLException {
    // Returns the physical connection's map as a raw Map.
    this.checkIfValid();
    return getPhysicalConnection().getTypeMap();
  }

  /**
   * @see java.sql.Connection#getWarnings()
   */
  public SQLWarning getWarnings() throws SQLException {
    this.checkIfValid();
    return getPhysicalConnection().getWarnings();
  }

  /**
   * @see java.sql.Connection#isReadOnly()
   */
  public boolean isReadOnly() throws SQLException {
    this.checkIfValid();
    return getPhysicalConnection().isReadOnly();
  }

  /**
   * @see java.sql.Connection#isValid(int)
   */
  public boolean isValid(int timeout) throws SQLException {
    this.checkIfValid();
    return getPhysicalConnection().isValid(timeout);
  }

  /**
   * @see java.sql.Connection#isWrapperFor(java.lang.Class)
   */
  public boolean isWrapperFor(Class iface) throws SQLException {
    // Answers for the physical connection, not for this handle's class.
    this.checkIfValid();
    return getPhysicalConnection().isWrapperFor(iface);
  }

  /**
   * @see java.sql.Connection#nativeSQL(java.lang.String)
   */
  public String nativeSQL(String sql) throws SQLException {
    this.checkIfValid();
    return getPhysicalConnection().nativeSQL(sql);
  }

  /**
   * @see java.sql.Connection#prepareCall(java.lang.String, int, int, int)
   */
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    // Bypasses preparePhysicalCall and the wrapper, so the subclass's way of preparing calls does
    // not apply and the call is not tracked.
    this.checkIfValid();
    return getPhysicalConnection().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  /**
   * @see java.sql.Connection#prepareStatement(java.lang.String, String[])
   */
  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
    // Returns an unwrapped statement, which is not tracked by the handle.
    this.checkIfValid();
    return getPhysicalConnection().prepareStatement(sql, columnNames);
  }

  /**
   * @see java.sql.Connection#prepareStatement(java.lang.String, int)
   */
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    // Returns an unwrapped statement, which is not tracked by the handle.
    this.checkIfValid();
    return getPhysicalConnection().prepareStatement(sql, autoGeneratedKeys);
  }

  /**
   * @see java.sql.Connection#prepareStatement(java.lang.String, int, int, int)
   */
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    // Returns an unwrapped statement, which is not tracked by the handle.
    this.checkIfValid();
    return getPhysicalConnection().prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  /**
   * @see java.sql.Connection#prepareStatement(java.lang.String, int[])
   */
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
    // Returns an unwrapped statement, which is not tracked by the handle.
    this.checkIfValid();
    return getPhysicalConnection().prepareStatement(sql, columnIndexes);
  }

  /**
   * @see java.sql.Connection#releaseSavepoint(java.sql.Savepoint)
   */
  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    this.checkIfValid();
    getPhysicalConnection().releaseSavepoint(savepoint);
  }

  /**
   * @see java.sql.Connection#rollback()
   */
  public void rollback() throws SQLException {
    this.checkIfValid();
    // Rolls back on the current physical connection only.
    getPhysicalConnection().rollback();
  }

  /**
   * @see java.sql.Connection#rollback(java.sql.Savepoint)
   */
  public void rollback(Savepoint savepoint) throws SQLException {
    this.checkIfValid();
    getPhysicalConnection().rollback(savepoint);
  }

  /**
   * @see java.sql.Connection#setAutoCommit(boolean)
   */
  public void setAutoCommit(boolean autoCommit) throws SQLException {
    // The setting is made on the current physical connection only; associate does not carry it
    // over to the next one.
    this.checkIfValid();
    getPhysicalConnection().setAutoCommit(autoCommit);
  }

  /**
   * @see java.sql.Connection#setCatalog(java.lang.String)
   */
  public void setCatalog(String catalog) throws SQLException {
    this.checkIfValid();
    getPhysicalConnection().setCatalog(catalog);
  }

  /**
   * @see java.sql.Connection#setClientInfo(java.lang.String, java.lang.String)
   */
  public void setClientInfo(String name, String value) throws SQLClientInfoException {
    // SQLClientInfoException is the only checked exception this method may throw, so it tests the
    // flag itself instead of calling checkIfValid; the exception carries no message.
    if (closed) {
      throw new SQLClientInfoException();
    }
    // Reaches mc directly rather than through getPhysicalConnection, whose declared SQLException
    // this method could not pass on.
    mc.getPhysicalConnection().setClientInfo(name, value);
  }

  /**
   * @see java.sql.Connection#setClientInfo(java.util.Properties)
   */
  public void setClientInfo(Properties properties) throws SQLClientInfoException {
    // Uses the same closed test as the single-value form.
    if (closed) {
      throw new SQLClientInfoException();
    }
    mc.getPhysicalConnection().setClientInfo(properties);
  }

  /**
   * @see java.sql.Connection#setHoldability(int)
   */
  public void setHoldability(int holdability) throws SQLException {
    this.checkIfValid();
    getPhysicalConnection().setHoldability(holdability);
  }

  /**
   * @see java.sql.Connection#setNetworkTimeout(java.util.concurrent.Executor, int)
   */
  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
    this.checkIfValid();
    // The timeout is set on the current physical connection and is not carried over by associate.
    getPhysicalConnection().setNetworkTimeout(executor, milliseconds);
  }

  /**
   * @see java.sql.Connection#setReadOnly(boolean)
   */
  public void setReadOnly(boolean readOnly) throws SQLException {
    this.checkIfValid();
    getPhysicalConnection().setReadOnly(readOnly);
  }

  /**
   * @see java.sql.Connection#setSavepoint()
   */
  public Savepoint setSavepoint() throws SQLException {
    this.checkIfValid();
    // The savepoint comes from the current physical connection.
    return getPhysicalConnection().setSavepoint();
  }

  /**
   * @see java.sql.Connection#setSavepoint(java.lang.String)
   */
  public Savepoint setSavepoint(String name) throws SQLException {
    this.checkIfValid();
    return getPhysicalConnection().setSavepoint(name);
  }

  /**
   * @see java.sql.Connection#setSchema(java.lang.String)
   */
  public void setSchema(String schema) throws SQLException {
    this.checkIfValid();
    getPhysicalConnection().setSchema(schema);
  }

  /**
   * @see java.sql.Connection#setTransactionIsolation(int)
   */
  public void setTransactionIsolation(int level) throws SQLException {
    this.checkIfValid();
    // The isolation level is made on the current physical connection only and is not carried over
    // by associate.
    getPhysicalConnection().setTransactionIsolation(level);
  }

  /**
   * @see java.sql.Connection#setTypeMap(java.util.Map)
   */
  public void setTypeMap(Map map) throws SQLException {
    this.checkIfValid();
    getPhysicalConnection().setTypeMap(map);
  }

  /**
   * @see java.sql.Connection#unwrap(java.lang.Class)
   */
  public Object unwrap(Class iface) throws SQLException {
    this.checkIfValid();
    // Unwraps the physical connection, so the object it returns is not guarded by this handle's
    // closed check.
    return getPhysicalConnection().unwrap(iface);
  }
}
