/*
 * Presents a JDBC Statement that forwards each call to a physical statement belonging to a
 * connection handle, checking first the wrapper's own closed flag and then the handle. The handle
 * supplies itself and the result-set options through initWrapper. Eight setters (max rows, field
 * size, timeout, fetch size, fetch direction, escape processing, poolability and cursor name)
 * record each value after the driver accepts it. associateStatement can then create a fresh
 * physical statement on the handle's current connection and replay those values through
 * initStatement. close notifies the handle once and closes the physical statement.
 */
package com.sap.engine.services.dbpool.wrappers;

import com.sap.engine.services.dbpool.cci.ConnectionHandle;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Wraps a physical Statement of a connection handle. Every call checks first that the wrapper and
 * its handle are still valid. The statement's settings are recorded, so that they survive when
 * associateStatement replaces the physical statement.
 */
public class StatementWrapper implements Statement {

  /**
   * Null until initWrapper runs; checkIfValid, close and getConnection all dereference it.
   */
  protected ConnectionHandle conHandle = null;
  /**
   * The physical statement. PreparedStatementWrapper keeps its own pstmt pointing at the same
   * object.
   */
  protected Statement stmt = null;
  /**
   * When true, associateStatement passes resultSetType and resultSetConcurrency to
   * createStatement; when false, those two fields are not used there.
   */
  protected boolean set_rstype_rscon = false;
  protected int resultSetType = 0;
  protected int resultSetConcurrency = 0;
  /**
   * Only close sets this, and nothing resets it to false.
   */
  private boolean closed = false;

  /**
   * Null means the setter was never called, so initStatement leaves the driver's default in place.
   * A boxed value is the last setting the driver accepted.
   */
  private Integer maxRows = null;
  private Integer maxFieldSize = null;
  private Integer queryTimeout = null;
  private Integer fetchSize = null;
  private Integer fetchDirection = null;
  private Boolean escapeProcessing = null;
  private Boolean poolable = null;
  private String cursorName = null;

  public StatementWrapper(Statement stmt) {
    this.stmt = stmt;
  }

  /**
   * Set by the handle that created the statement.
   */
  public void initWrapper(ConnectionHandle conHandle, String sql, boolean set_rstype_rscon, int resultSetType, int resultSetConcurrency, boolean isDirect) {
    // This class does not keep sql or isDirect; PreparedStatementWrapper stores the SQL itself.
    this.conHandle = conHandle;
    this.set_rstype_rscon = set_rstype_rscon;
    this.resultSetType = resultSetType;
    this.resultSetConcurrency = resultSetConcurrency;
  }

  public void checkIfValid() throws SQLException {
    // The wrapper's flag is checked before the handle, so a closed statement reports itself as
    // closed even while the handle is still valid.
    if (closed) {
      throw new SQLException("Statement is closed.");
    }
    conHandle.checkIfValid();
  }

  protected String logDSName() {
    // Text for log messages, naming the handle's data source.
    return "DataSource name = " + conHandle.getDataSourceName();
  }

  /**
   * Creates the statement again on the handle's current physical connection, with its settings.
   */
  public void associateStatement() throws SQLException {
    // Fails before anything is created if the handle is invalid. The wrapper's own closed flag is
    // not checked here.
    conHandle.checkIfValid();
    Connection physical = conHandle.getPhysicalConnection();
    stmt = set_rstype_rscon ? physical.createStatement(resultSetType, resultSetConcurrency) : physical.createStatement();
    // Replays the recorded settings onto the new statement. For example, after setMaxRows(100) and
    // setQueryTimeout(30) the new statement gets both, while fetch direction, never set, keeps the
    // driver's default.
    initStatement();
  }

  /**
   * Applies the recorded settings to the physical statement.
   */
  protected void initStatement() throws SQLException {
    // Settings are applied in this fixed order, and an exception from any one of them stops the
    // rest from being applied.
    if (maxRows != null) {
      stmt.setMaxRows(maxRows.intValue());
    }
    if (maxFieldSize != null) {
      stmt.setMaxFieldSize(maxFieldSize.intValue());
    }
    if (queryTimeout != null) {
      stmt.setQueryTimeout(queryTimeout.intValue());
    }
    if (fetchSize != null) {
      stmt.setFetchSize(fetchSize.intValue());
    }
    if (fetchDirection != null) {
      stmt.setFetchDirection(fetchDirection.intValue());
    }
    if (escapeProcessing != null) {
      stmt.setEscapeProcessing(escapeProcessing.booleanValue());
    }
    if (poolable != null) {
      stmt.setPoolable(poolable.booleanValue());
    }
    if (cursorName != null) {
      stmt.setCursorName(cursorName);
    }
  }

  public void close() throws SQLException {
    // Setting the flag first makes a second close do nothing, and makes checkIfValid fail from
    // here on even if the physical close below throws.
    if (!closed) {
      closed = true;
      // The handle is told first; if that call throws, the physical close below is not reached.
      conHandle.statementClosed(this);
      stmt.close();
    }
  }

  public boolean isClosed() throws SQLException {
    // Makes no validity check and reports only the wrapper's flag, so it answers false for an open
    // wrapper whose handle is no longer valid.
    return closed;
  }

  /**
   * The handle, not the physical connection.
   */
  public Connection getConnection() throws SQLException {
    // Returns the handle, so calls on this connection go to the handle and not directly to the
    // physical connection.
    this.checkIfValid();
    return conHandle;
  }

  public void setMaxRows(int max) throws SQLException {
    this.checkIfValid();
    // The driver gets the value first, and the record is updated only if the driver accepts it. A
    // rejected value, such as a negative maximum, throws here and is never replayed by
    // initStatement.
    stmt.setMaxRows(max);
    maxRows = new Integer(max);
  }

  public void setMaxFieldSize(int max) throws SQLException {
    this.checkIfValid();
    stmt.setMaxFieldSize(max);
    maxFieldSize = new Integer(max);
  }

  public void setQueryTimeout(int seconds) throws SQLException {
    this.checkIfValid();
    stmt.setQueryTimeout(seconds);
    // The value is in seconds, as JDBC defines. Zero, which JDBC treats as no limit, is recorded
    // and replayed like any other value.
    queryTimeout = new Integer(seconds);
  }

  public void setFetchSize(int rows) throws SQLException {
    this.checkIfValid();
    stmt.setFetchSize(rows);
    fetchSize = new Integer(rows);
  }

  public void setFetchDirection(int direction) throws SQLException {
    this.checkIfValid();
    stmt.setFetchDirection(direction);
    // direction is a ResultSet FETCH_ constant; the driver validates it before it is recorded.
    fetchDirection = new Integer(direction);
  }

  public void setEscapeProcessing(boolean enable) throws SQLException {
    this.checkIfValid();
    stmt.setEscapeProcessing(enable);
    escapeProcessing = Boolean.valueOf(enable);
  }

  public void setPoolable(boolean isPoolable) throws SQLException {
    this.checkIfValid();
    stmt.setPoolable(isPoolable);
    poolable = Boolean.valueOf(isPoolable);
  }

  public void setCursorName(String name) throws SQLException {
    this.checkIfValid();
    stmt.setCursorName(name);
    // A null name is recorded like any other, but initStatement skips null, so a new statement
    // then gets no cursor name set.
    cursorName = name;
  }


  /**
   * @see java.sql.Statement#addBatch(java.lang.String)
   */
  public void addBatch(String sql) throws SQLException {
    this.checkIfValid();
    // Batched SQL stays on the physical statement and is not recorded, so the statement created by
    // associateStatement starts with an empty batch.
    stmt.addBatch(sql);
  }

  /**
   * @see java.sql.Statement#cancel()
   */
  public void cancel() throws SQLException {
    this.checkIfValid();
    // cancel checks validity too, so it cannot reach the driver once the wrapper is closed.
    stmt.cancel();
  }

  /**
   * @see java.sql.Statement#clearBatch()
   */
  public void clearBatch() throws SQLException {
    this.checkIfValid();
    stmt.clearBatch();
  }

  /**
   * @see java.sql.Statement#clearWarnings()
   */
  public void clearWarnings() throws SQLException {
    this.checkIfValid();
    stmt.clearWarnings();
  }

  /**
   * @see java.sql.Statement#closeOnCompletion()
   */
  public void closeOnCompletion() throws SQLException {
    this.checkIfValid();
    stmt.closeOnCompletion();
  }

  /**
   * @see java.sql.Statement#execute(java.lang.String)
   */
  public boolean execute(String sql) throws SQLException {
    this.checkIfValid();
    return stmt.execute(sql);
  }

  /**
   * @see java.sql.Statement#execute(java.lang.String, String[])
   */
  public boolean execute(String sql, String[] columnNames) throws SQLException {
    this.checkIfValid();
    return stmt.execute(sql, columnNames);
  }

  /**
   * @see java.sql.Statement#execute(java.lang.String, int)
   */
  public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
    this.checkIfValid();
    return stmt.execute(sql, autoGeneratedKeys);
  }

  /**
   * @see java.sql.Statement#execute(java.lang.String, int[])
   */
  public boolean execute(String sql, int[] columnIndexes) throws SQLException {
    this.checkIfValid();
    return stmt.execute(sql, columnIndexes);
  }

  /**
   * @see java.sql.Statement#executeBatch()
   */
  public int[] executeBatch() throws SQLException {
    this.checkIfValid();
    // The update counts come straight from the driver, and a BatchUpdateException passes through
    // unchanged.
    return stmt.executeBatch();
  }

  /**
   * @see java.sql.Statement#executeQuery(java.lang.String)
   */
  public ResultSet executeQuery(String sql) throws SQLException {
    this.checkIfValid();
    return stmt.executeQuery(sql);
  }

  /**
   * @see java.sql.Statement#executeUpdate(java.lang.String)
   */
  public int executeUpdate(String sql) throws SQLException {
    this.checkIfValid();
    return stmt.executeUpdate(sql);
  }

  /**
   * @see java.sql.Statement#executeUpdate(java.lang.String, String[])
   */
  public int executeUpdate(String sql, String[] columnNames) throws SQLException {
    this.checkIfValid();
    return stmt.executeUpdate(sql, columnNames);
  }

  /**
   * @see java.sql.Statement#executeUpdate(java.lang.String, int)
   */
  public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
    this.checkIfValid();
    return stmt.executeUpdate(sql, autoGeneratedKeys);
  }

  /**
   * @see java.sql.Statement#executeUpdate(java.lang.String, int[])
   */
  public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
    this.checkIfValid();
    return stmt.executeUpdate(sql, columnIndexes);
  }

  /**
   * @see java.sql.Statement#getFetchDirection()
   */
  public int getFetchDirection() throws SQLException {
    this.checkIfValid();
    // The getters read the physical statement, not the recorded fields, so they report the
    // driver's actual values, including defaults that were never set through this wrapper.
    return stmt.getFetchDirection();
  }

  /**
   * @see java.sql.Statement#getFetchSize()
   */
  public int getFetchSize() throws SQLException {
    this.checkIfValid();
    return stmt.getFetchSize();
  }

  /**
   * @see java.sql.Statement#getGeneratedKeys()
   */
  public ResultSet getGeneratedKeys() throws SQLException {
    this.checkIfValid();
    return stmt.getGeneratedKeys();
  }

  /**
   * @see java.sql.Statement#getMaxFieldSize()
   */
  public int getMaxFieldSize() throws SQLException {
    this.checkIfValid();
    return stmt.getMaxFieldSize();
  }

  /**
   * @see java.sql.Statement#getMaxRows()
   */
  public int getMaxRows() throws SQLException {
    this.checkIfValid();
    return stmt.getMaxRows();
  }

  /**
   * @see java.sql.Statement#getMoreResults()
   */
  public boolean getMoreResults() throws SQLException {
    this.checkIfValid();
    return stmt.getMoreResults();
  }

  /**
   * @see java.sql.Statement#getMoreResults(int)
   */
  public boolean getMoreResults(int current) throws SQLException {
    this.checkIfValid();
    return stmt.getMoreResults(current);
  }

  /**
   * @see java.sql.Statement#getQueryTimeout()
   */
  public int getQueryTimeout() throws SQLException {
    this.checkIfValid();
    return stmt.getQueryTimeout();
  }

  /**
   * @see java.sql.Statement#getResultSet()
   */
  public ResultSet getResultSet() throws SQLException {
    this.checkIfValid();
    return stmt.getResultSet();
  }

  /**
   * @see java.sql.Statement#getResultSetConcurrency()
   */
  public int getResultSetConcurrency() throws SQLException {
    this.checkIfValid();
    return stmt.getResultSetConcurrency();
  }

  /**
   * @see java.sql.Statement#getResultSetHoldability()
   */
  public int getResultSetHoldability() throws SQLException {
    this.checkIfValid();
    return stmt.getResultSetHoldability();
  }

  /**
   * @see java.sql.Statement#getResultSetType()
   */
  public int getResultSetType() throws SQLException {
    this.checkIfValid();
    // Reports the driver's type. It can differ from the recorded resultSetType when
    // set_rstype_rscon is false or when the driver downgraded the requested type.
    return stmt.getResultSetType();
  }

  /**
   * @see java.sql.Statement#getUpdateCount()
   */
  public int getUpdateCount() throws SQLException {
    this.checkIfValid();
    return stmt.getUpdateCount();
  }

  /**
   * @see java.sql.Statement#getWarnings()
   */
  public SQLWarning getWarnings() throws SQLException {
    this.checkIfValid();
    return stmt.getWarnings();
  }

  /**
   * @see java.sql.Statement#isCloseOnCompletion()
   */
  public boolean isCloseOnCompletion() throws SQLException {
    this.checkIfValid();
    return stmt.isCloseOnCompletion();
  }

  /**
   * @see java.sql.Statement#isPoolable()
   */
  public boolean isPoolable() throws SQLException {
    this.checkIfValid();
    return stmt.isPoolable();
  }

  /**
   * @see java.sql.Statement#isWrapperFor(java.lang.Class)
   */
  public boolean isWrapperFor(Class iface) throws SQLException {
    this.checkIfValid();
    // Delegates to the physical statement, so the answer concerns what the driver's statement
    // wraps, not this wrapper class.
    return stmt.isWrapperFor(iface);
  }

  /**
   * @see java.sql.Statement#unwrap(java.lang.Class)
   */
  public Object unwrap(Class iface) throws SQLException {
    this.checkIfValid();
    // Objects returned by unwrap belong to the driver, and calls made on them do not go through
    // checkIfValid.
    return stmt.unwrap(iface);
  }
}
