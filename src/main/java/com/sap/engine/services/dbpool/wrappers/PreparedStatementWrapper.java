/*
 * Gives callers a PreparedStatement that forwards each JDBC call to a physical statement, after
 * the inherited checkIfValid confirms that the wrapper is open and its connection handle is still
 * valid. The handle calls initWrapper, which stores the SQL here and the result-set options in
 * StatementWrapper. associateStatement later uses them to prepare the same SQL on the handle's
 * current physical connection and to reapply the recorded statement settings. The physical
 * statement is held twice, as pstmt here and as stmt in the superclass, and the two must point at
 * the same object. Result sets, metadata and other return values are handed back as the driver
 * gives them.
 */
package com.sap.engine.services.dbpool.wrappers;

import com.sap.engine.services.dbpool.cci.ConnectionHandle;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Wraps a physical PreparedStatement of a connection handle, with the SQL it was prepared for.
 */
public class PreparedStatementWrapper extends StatementWrapper implements PreparedStatement {

  /**
   * The physical prepared statement that the methods here forward to. associateStatement replaces
   * it and keeps it identical to the inherited stmt.
   */
  protected PreparedStatement pstmt = null;
  /**
   * SQL text from initWrapper. associateStatement prepares exactly this text again, so it must be
   * set before that call.
   */
  protected String sql = null;
  protected boolean isDirect = false;

  /**
   * The same physical statement goes to the superclass as stmt, so the plain Statement methods and
   * the prepared ones act on one object from the start.
   */
  public PreparedStatementWrapper(PreparedStatement pstmt) {
    super(pstmt);
    this.pstmt = pstmt;
  }

  /**
   * Must run before any other method: conHandle stays null until the superclass stores it, and
   * checkIfValid dereferences it. The superclass keeps the handle and the result-set type and
   * concurrency; only the SQL and the isDirect flag are kept here.
   */
  public void initWrapper(ConnectionHandle conHandle, String sql, boolean set_rstype_rscon, int resultSetType, int resultSetConcurrency, boolean isDirect) {
    super.initWrapper(conHandle, sql, set_rstype_rscon, resultSetType, resultSetConcurrency, isDirect);
    this.sql = sql;
    this.isDirect = isDirect;
  }

  /**
   * Prepares the SQL again on the handle's current physical connection, with the statement's
   * settings.
   */
  public void associateStatement() throws SQLException {
    // Only the handle is checked here. If it fails, the exception is thrown before a new physical
    // statement is prepared, so pstmt is left unchanged.
    conHandle.checkIfValid();
    Connection physical = conHandle.getPhysicalConnection();
    // When set_rstype_rscon is true, the result-set type and concurrency from initWrapper are
    // passed; when it is false, the driver's defaults apply.
    pstmt = set_rstype_rscon ? physical.prepareStatement(sql, resultSetType, resultSetConcurrency) : physical.prepareStatement(sql);
    // Points the inherited stmt at the new statement before the settings are applied.
    // initStatement and all the superclass's Statement methods, close included, use stmt; without
    // this line they would still act on the previous physical statement.
    stmt = pstmt;
    // Reapplies settings such as max rows or query timeout. Parameter values bound earlier through
    // the setters are not recorded, so they are absent on the new statement and must be bound
    // again.
    initPreparedStatement();
  }

  /**
   * Applies the recorded settings to the physical statement.
   */
  protected void initPreparedStatement() throws SQLException {
    // Adds nothing to the superclass's replay. Because associateStatement calls this method rather
    // than initStatement, a subclass that records more state can override it.
    initStatement();
  }


  /**
   * @see java.sql.PreparedStatement#addBatch()
   */
  public void addBatch() throws SQLException {
    // The batch is held by the physical statement. executeBatch, inherited from StatementWrapper,
    // runs it through stmt, which is the same object. A batch added before associateStatement
    // stays with the replaced statement.
    this.checkIfValid();
    pstmt.addBatch();
  }

  /**
   * @see java.sql.PreparedStatement#clearParameters()
   */
  public void clearParameters() throws SQLException {
    // Clears only the values on the current physical statement; the wrapper keeps no copy of them.
    this.checkIfValid();
    pstmt.clearParameters();
  }

  /**
   * @see java.sql.PreparedStatement#execute()
   */
  public boolean execute() throws SQLException {
    this.checkIfValid();
    // The validity check comes first in every method, so a closed wrapper or an invalid handle
    // throws a SQLException before the driver is reached.
    return pstmt.execute();
  }

  /**
   * @see java.sql.PreparedStatement#executeQuery()
   */
  public ResultSet executeQuery() throws SQLException {
    this.checkIfValid();
    // The ResultSet is the driver's own and is not wrapped, so its getStatement gives the physical
    // statement rather than this wrapper.
    return pstmt.executeQuery();
  }

  /**
   * @see java.sql.PreparedStatement#executeUpdate()
   */
  public int executeUpdate() throws SQLException {
    this.checkIfValid();
    return pstmt.executeUpdate();
  }

  /**
   * @see java.sql.PreparedStatement#getMetaData()
   */
  public ResultSetMetaData getMetaData() throws SQLException {
    this.checkIfValid();
    // Metadata comes straight from the driver. Per JDBC it may be null when the driver cannot
    // describe the columns before execution.
    return pstmt.getMetaData();
  }

  /**
   * @see java.sql.PreparedStatement#getParameterMetaData()
   */
  public ParameterMetaData getParameterMetaData() throws SQLException {
    this.checkIfValid();
    // Describes the parameters that the setters below bind; parameter indexes start at 1, as JDBC
    // defines.
    return pstmt.getParameterMetaData();
  }

  /**
   * @see java.sql.PreparedStatement#setArray(int, java.sql.Array)
   */
  public void setArray(int parameterIndex, Array x) throws SQLException {
    this.checkIfValid();
    pstmt.setArray(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setAsciiStream(int, java.io.InputStream)
   */
  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
    this.checkIfValid();
    // The stream is handed to the driver as it is; the wrapper neither reads nor buffers it.
    pstmt.setAsciiStream(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setAsciiStream(int, java.io.InputStream, int)
   */
  public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
    this.checkIfValid();
    // The compiler picks among the three setAsciiStream overloads by the type of length. An int
    // length reaches the driver's int overload unchanged.
    pstmt.setAsciiStream(parameterIndex, x, length);
  }

  /**
   * @see java.sql.PreparedStatement#setAsciiStream(int, java.io.InputStream, long)
   */
  public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
    this.checkIfValid();
    // The long-length form, for streams longer than an int can count.
    pstmt.setAsciiStream(parameterIndex, x, length);
  }

  /**
   * @see java.sql.PreparedStatement#setBigDecimal(int, java.math.BigDecimal)
   */
  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
    this.checkIfValid();
    pstmt.setBigDecimal(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setBinaryStream(int, java.io.InputStream)
   */
  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
    this.checkIfValid();
    pstmt.setBinaryStream(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setBinaryStream(int, java.io.InputStream, int)
   */
  public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
    this.checkIfValid();
    pstmt.setBinaryStream(parameterIndex, x, length);
  }

  /**
   * @see java.sql.PreparedStatement#setBinaryStream(int, java.io.InputStream, long)
   */
  public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
    this.checkIfValid();
    pstmt.setBinaryStream(parameterIndex, x, length);
  }

  /**
   * @see java.sql.PreparedStatement#setBlob(int, java.io.InputStream)
   */
  public void setBlob(int parameterIndex, InputStream x) throws SQLException {
    this.checkIfValid();
    // The InputStream and Blob forms of setBlob map one to one onto the driver's methods; nothing
    // here converts between them.
    pstmt.setBlob(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setBlob(int, java.io.InputStream, long)
   */
  public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException {
    this.checkIfValid();
    pstmt.setBlob(parameterIndex, x, length);
  }

  /**
   * @see java.sql.PreparedStatement#setBlob(int, java.sql.Blob)
   */
  public void setBlob(int parameterIndex, Blob x) throws SQLException {
    this.checkIfValid();
    pstmt.setBlob(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setBoolean(int, boolean)
   */
  public void setBoolean(int parameterIndex, boolean x) throws SQLException {
    this.checkIfValid();
    pstmt.setBoolean(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setByte(int, byte)
   */
  public void setByte(int parameterIndex, byte x) throws SQLException {
    this.checkIfValid();
    pstmt.setByte(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setBytes(int, byte[])
   */
  public void setBytes(int parameterIndex, byte[] x) throws SQLException {
    this.checkIfValid();
    pstmt.setBytes(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setCharacterStream(int, java.io.Reader)
   */
  public void setCharacterStream(int parameterIndex, Reader x) throws SQLException {
    this.checkIfValid();
    pstmt.setCharacterStream(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setCharacterStream(int, java.io.Reader, int)
   */
  public void setCharacterStream(int parameterIndex, Reader x, int length) throws SQLException {
    this.checkIfValid();
    pstmt.setCharacterStream(parameterIndex, x, length);
  }

  /**
   * @see java.sql.PreparedStatement#setCharacterStream(int, java.io.Reader, long)
   */
  public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
    this.checkIfValid();
    pstmt.setCharacterStream(parameterIndex, x, length);
  }

  /**
   * @see java.sql.PreparedStatement#setClob(int, java.io.Reader)
   */
  public void setClob(int parameterIndex, Reader x) throws SQLException {
    this.checkIfValid();
    pstmt.setClob(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setClob(int, java.io.Reader, long)
   */
  public void setClob(int parameterIndex, Reader x, long length) throws SQLException {
    this.checkIfValid();
    pstmt.setClob(parameterIndex, x, length);
  }

  /**
   * @see java.sql.PreparedStatement#setClob(int, java.sql.Clob)
   */
  public void setClob(int parameterIndex, Clob x) throws SQLException {
    this.checkIfValid();
    pstmt.setClob(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setDate(int, java.sql.Date)
   */
  public void setDate(int parameterIndex, Date x) throws SQLException {
    this.checkIfValid();
    // Without a Calendar, JDBC converts the date using the JVM's default time zone. The overload
    // below lets the caller choose the zone.
    pstmt.setDate(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setDate(int, java.sql.Date, java.util.Calendar)
   */
  public void setDate(int parameterIndex, Date x, Calendar calendar) throws SQLException {
    this.checkIfValid();
    pstmt.setDate(parameterIndex, x, calendar);
  }

  /**
   * @see java.sql.PreparedStatement#setDouble(int, double)
   */
  public void setDouble(int parameterIndex, double x) throws SQLException {
    this.checkIfValid();
    pstmt.setDouble(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setFloat(int, float)
   */
  public void setFloat(int parameterIndex, float x) throws SQLException {
    this.checkIfValid();
    pstmt.setFloat(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setInt(int, int)
   */
  public void setInt(int parameterIndex, int x) throws SQLException {
    this.checkIfValid();
    pstmt.setInt(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setLong(int, long)
   */
  public void setLong(int parameterIndex, long x) throws SQLException {
    this.checkIfValid();
    pstmt.setLong(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setNCharacterStream(int, java.io.Reader)
   */
  public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException {
    this.checkIfValid();
    pstmt.setNCharacterStream(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setNCharacterStream(int, java.io.Reader, long)
   */
  public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
    this.checkIfValid();
    pstmt.setNCharacterStream(parameterIndex, x, length);
  }

  /**
   * @see java.sql.PreparedStatement#setNClob(int, java.io.Reader)
   */
  public void setNClob(int parameterIndex, Reader x) throws SQLException {
    this.checkIfValid();
    pstmt.setNClob(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setNClob(int, java.io.Reader, long)
   */
  public void setNClob(int parameterIndex, Reader x, long length) throws SQLException {
    this.checkIfValid();
    pstmt.setNClob(parameterIndex, x, length);
  }

  /**
   * @see java.sql.PreparedStatement#setNClob(int, java.sql.NClob)
   */
  public void setNClob(int parameterIndex, NClob x) throws SQLException {
    this.checkIfValid();
    pstmt.setNClob(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setNString(int, java.lang.String)
   */
  public void setNString(int parameterIndex, String x) throws SQLException {
    this.checkIfValid();
    pstmt.setNString(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setNull(int, int)
   */
  public void setNull(int parameterIndex, int sqlType) throws SQLException {
    this.checkIfValid();
    // sqlType is a java.sql.Types constant and is forwarded unchecked.
    pstmt.setNull(parameterIndex, sqlType);
  }

  /**
   * @see java.sql.PreparedStatement#setNull(int, int, java.lang.String)
   */
  public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
    this.checkIfValid();
    // typeName serves user-defined and REF types, as JDBC defines for this overload.
    pstmt.setNull(parameterIndex, sqlType, typeName);
  }

  /**
   * @see java.sql.PreparedStatement#setObject(int, java.lang.Object)
   */
  public void setObject(int parameterIndex, Object x) throws SQLException {
    this.checkIfValid();
    // The driver, not the wrapper, maps the Java type of x to a SQL type.
    pstmt.setObject(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setObject(int, java.lang.Object, int)
   */
  public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
    this.checkIfValid();
    pstmt.setObject(parameterIndex, x, targetSqlType);
  }

  /**
   * @see java.sql.PreparedStatement#setObject(int, java.lang.Object, int, int)
   */
  public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
    this.checkIfValid();
    // scaleOrLength is passed unchanged. JDBC reads it as the digits after the decimal point for
    // DECIMAL and NUMERIC, and as the data length for InputStream and Reader values.
    pstmt.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
  }

  /**
   * @see java.sql.PreparedStatement#setRef(int, java.sql.Ref)
   */
  public void setRef(int parameterIndex, Ref x) throws SQLException {
    this.checkIfValid();
    pstmt.setRef(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setRowId(int, java.sql.RowId)
   */
  public void setRowId(int parameterIndex, RowId x) throws SQLException {
    this.checkIfValid();
    pstmt.setRowId(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setSQLXML(int, java.sql.SQLXML)
   */
  public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
    this.checkIfValid();
    pstmt.setSQLXML(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setShort(int, short)
   */
  public void setShort(int parameterIndex, short x) throws SQLException {
    this.checkIfValid();
    pstmt.setShort(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setString(int, java.lang.String)
   */
  public void setString(int parameterIndex, String x) throws SQLException {
    this.checkIfValid();
    pstmt.setString(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setTime(int, java.sql.Time)
   */
  public void setTime(int parameterIndex, Time x) throws SQLException {
    this.checkIfValid();
    pstmt.setTime(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setTime(int, java.sql.Time, java.util.Calendar)
   */
  public void setTime(int parameterIndex, Time x, Calendar calendar) throws SQLException {
    this.checkIfValid();
    pstmt.setTime(parameterIndex, x, calendar);
  }

  /**
   * @see java.sql.PreparedStatement#setTimestamp(int, java.sql.Timestamp)
   */
  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
    this.checkIfValid();
    pstmt.setTimestamp(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setTimestamp(int, java.sql.Timestamp, java.util.Calendar)
   */
  public void setTimestamp(int parameterIndex, Timestamp x, Calendar calendar) throws SQLException {
    this.checkIfValid();
    pstmt.setTimestamp(parameterIndex, x, calendar);
  }

  /**
   * @see java.sql.PreparedStatement#setURL(int, java.net.URL)
   */
  public void setURL(int parameterIndex, URL x) throws SQLException {
    this.checkIfValid();
    pstmt.setURL(parameterIndex, x);
  }

  /**
   * @see java.sql.PreparedStatement#setUnicodeStream(int, java.io.InputStream, int)
   */
  public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
    this.checkIfValid();
    // Any SQLException from the driver, an unsupported-feature one included, reaches the caller
    // unchanged, because nothing here catches it.
    pstmt.setUnicodeStream(parameterIndex, x, length);
  }
}
