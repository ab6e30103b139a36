/*
 * Wraps a JDBC CallableStatement so that a pooled handle can be moved onto a freshly prepared
 * physical call. The index-based out-parameter registrations go to the driver and are also
 * recorded in cstmtCallsAtPos. associateStatement prepares a new physical call from the stored SQL
 * and points cstmt, pstmt and stmt at it. initCallableStatement then repeats the recorded
 * registrations on that call. Every other CallableStatement method checks validity first and then
 * delegates to whatever physical statement cstmt holds at that moment.
 */
package com.sap.engine.services.dbpool.wrappers;

import com.sap.engine.lib.util.HashMapIntObject;
import com.sap.sql.jdbc.common.CommonConnection;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Extends the prepared-statement wrapper and keeps its own typed reference to the same driver
 * object, so the callable-only methods can reach the driver without casting the inherited pstmt or
 * stmt.
 */
public class CallableStatementWrapper extends PreparedStatementWrapper implements CallableStatement {

    /**
     * Shared by all instances; in this class it is used only for the DEBUG entry and exit traces
     * of associateStatement.
     */
    private static Location location = Location.getLocation(CallableStatementWrapper.class);
    /**
     * Current physical callable statement and the target of every getter, setter and registration
     * here. The constructor sets it, and associateStatement replaces it while keeping it the same
     * object as the inherited pstmt and stmt.
     */
    private CallableStatement cstmt = null;
    // out parameter registrations by parameter index, replayed on the new physical statement
    private HashMapIntObject cstmtCallsAtPos = new HashMapIntObject();

	/**
	 * Hands the driver statement to the superclass and also stores it as cstmt, so the inherited
	 * fields and cstmt start out on one object. No out parameters are recorded yet, so a replay at
	 * this point would register nothing.
	 */
	public CallableStatementWrapper(CallableStatement _cstmt) {
    	super(_cstmt);
    	this.cstmt = _cstmt;
	}

    /**
     * Prepares a new physical call for this wrapper on the handle's current physical connection
     * and rebinds the wrapper to it. Two flags pick one of four calls: set_rstype_rscon adds the
     * stored result set type and concurrency, and isDirect uses prepareDirectCall. For example,
     * set_rstype_rscon true and isDirect false give prepareCall(sql, resultSetType,
     * resultSetConcurrency). If checkIfValid or preparing throws, cstmt, pstmt and stmt keep their
     * old values, because they are assigned only after preparing succeeds.
     */
    public void associateStatement() throws SQLException {

		// The beLogged guard skips building the trace string, which includes the handle's and this
		// object's toString, when DEBUG tracing is off.
		if (location.beLogged(Severity.DEBUG)) {
			location.logT(Severity.DEBUG, "--> CallableStatementWrapper.associateStatement(): " + logDSName() + ". ConnectionHandle: " + conHandle + ". CallableStatementWrapper object: " + this);
        }
    	// Runs first, so an invalid handle throws before any physical statement is prepared on its
    	// connection.
    	this.conHandle.checkIfValid();
    	if (set_rstype_rscon) {
    		// prepareDirectCall is not part of java.sql.Connection, so the physical connection is
    		// cast to CommonConnection. If it is some other Connection type, the cast throws
    		// ClassCastException.
    		if (isDirect) {
    			cstmt = ((CommonConnection) this.conHandle.getPhysicalConnection()).prepareDirectCall(sql, resultSetType, resultSetConcurrency);
    		} else {
    			// Standard JDBC path: prepareCall with the stored SQL plus the stored result set
    			// type and concurrency.
    			cstmt = this.conHandle.getPhysicalConnection().prepareCall(sql, resultSetType, resultSetConcurrency);
    		}
    	} else {
    		// Without set_rstype_rscon the one-argument forms are used, so the JDBC default of a
    		// forward-only, read-only result set applies.
    		if (isDirect) {
    			cstmt = ((CommonConnection) this.conHandle.getPhysicalConnection()).prepareDirectCall(sql);
    		} else {
    			cstmt = this.conHandle.getPhysicalConnection().prepareCall(sql);
    		}
    	}
        // The inherited fields are pointed at the new statement too, so methods inherited from the
        // prepared-statement and statement wrappers act on the same physical object as the
        // callable methods here. Otherwise input parameters, out parameters and execution would be
        // split across two statements.
        pstmt = cstmt;
        stmt = cstmt;
        // Must come after the reassignments above, because the replay registers on cstmt. Running
        // it earlier would register the out parameters on the previous statement instead of the
        // new one.
        initCallableStatement();
		// The exit trace is reached only when preparing and the replay both succeeded; an
		// exception on either path skips it.
		if (location.beLogged(Severity.DEBUG)) {
			location.logT(Severity.DEBUG, "<-- CallableStatementWrapper.associateStatement(): " + logDSName() + ". " + 
	    			"CallableStatementWrapper object: " + this);
        }
    }

	/**
	 * Initializes the prepared statement state and registers the recorded out parameters again.
     */
    protected void initCallableStatement() throws SQLException {
    	// The inherited prepared-statement initialisation runs before any out parameter is
    	// registered on the new cstmt.
    	initPreparedStatement();
    	// The keys are the parameter indexes recorded by the three index-based
    	// registerOutParameter overloads. An empty map yields no keys and the loop does nothing,
    	// and the replay follows the order that getAllKeys returns.
    	int[] callsAtPos = cstmtCallsAtPos.getAllKeys();
    	for (int j = 0; j < callsAtPos.length; j++) {
    		// Each value is an Object[] whose first element is the boxed sqlType. The array's
    		// length and the type of its second element encode which overload the caller used.
    		Object[] restParams = (Object[]) cstmtCallsAtPos.get(callsAtPos[j]);
    		// Two elements mean the scale or typeName overload, and one element means the plain
    		// sqlType overload. For example, registerOutParameter(2, Types.VARCHAR) stored
    		// {VARCHAR} and is replayed through the single-element branch as
    		// registerOutParameter(2, VARCHAR).
    		if (restParams.length == 2) {
    			// Both two-element forms have the same length, so the type of the second element
    			// tells them apart: a String means the caller passed a type name.
    			if (restParams[1] instanceof String) {
    				cstmt.registerOutParameter(callsAtPos[j], ((Integer) restParams[0]).intValue(), (String) restParams[1]);
    			} else {
    				// Otherwise the second element is the Integer scale. For example, the record
    				// {Types.DECIMAL, 2} at key 3 becomes registerOutParameter(3, DECIMAL, 2).
    				cstmt.registerOutParameter(callsAtPos[j], ((Integer) restParams[0]).intValue(), ((Integer) restParams[1]).intValue());
    			}
    		} else {
    			cstmt.registerOutParameter(callsAtPos[j], ((Integer) restParams[0]).intValue());
    		}
    	}
    }
    
    

	/**
     * @see java.sql.CallableStatement#registerOutParameter(int, int)
     */
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
    	// Validity is checked before the driver is touched. The registration is recorded only
    	// after the driver accepts it, so a call that throws leaves nothing behind to replay.
    	this.checkIfValid();
        cstmt.registerOutParameter(parameterIndex, sqlType);
        // Keyed by the index so that initCallableStatement can repeat this exact call on a later
        // physical statement; the one-element array marks this overload.
        cstmtCallsAtPos.put(parameterIndex, new Object[] {new Integer(sqlType)});
    }

    /**
     * @see java.sql.CallableStatement#registerOutParameter(int, int, int)
     */
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
    	this.checkIfValid();
        cstmt.registerOutParameter(parameterIndex, sqlType, scale);
        // The two Integers mark the scale overload, and the replay separates it from the typeName
        // overload by the Integer type of the second element.
        cstmtCallsAtPos.put(parameterIndex, new Object[] {new Integer(sqlType), new Integer(scale)});
    }


    /**
     * @see java.sql.CallableStatement#registerOutParameter(int, int, java.lang.String)
     */
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        this.checkIfValid();
        cstmt.registerOutParameter(parameterIndex, sqlType, typeName);
        // The String second element is what routes the replay to the typeName branch instead of
        // the scale branch.
        cstmtCallsAtPos.put(parameterIndex, new Object[] {new Integer(sqlType), typeName});
    }

    /**
     * @see java.sql.CallableStatement#wasNull()
     */
    public boolean wasNull() throws SQLException {
        // Reports on the last value read from the current cstmt. Because associateStatement swaps
        // cstmt, a wasNull after re-association refers to the new statement, not to a value read
        // before the swap.
        this.checkIfValid();
        return cstmt.wasNull();
    }

    /**
     * @see java.sql.CallableStatement#getString(int)
     */
    public String getString(int parameterIndex) throws SQLException {
        // Like every getter here, this reads straight from the current physical statement after
        // the validity check. The wrapper caches no values, so results come from whatever
        // execution cstmt itself performed.
        this.checkIfValid();
        return cstmt.getString(parameterIndex);
    }

    /**
     * @see java.sql.CallableStatement#getBoolean(int)
     */
    public boolean getBoolean(int parameterIndex) throws SQLException {
        this.checkIfValid();
        return cstmt.getBoolean(parameterIndex);
    }

    /**
     * @see java.sql.CallableStatement#getByte(int)
     */
    public byte getByte(int parameterIndex) throws SQLException {
        this.checkIfValid();
        return cstmt.getByte(parameterIndex);
    }

    /**
     * @see java.sql.CallableStatement#getShort(int)
     */
    public short getShort(int parameterIndex) throws SQLException {
        this.checkIfValid();
        return cstmt.getShort(parameterIndex);
    }

    /**
     * @see java.sql.CallableStatement#getInt(int)
     */
    public int getInt(int parameterIndex) throws SQLException {
        this.checkIfValid();
        // Primitive getters return the driver's value for SQL NULL, which JDBC defines as 0 or
        // false, so callers need wasNull to tell NULL apart from a real zero.
        return cstmt.getInt(parameterIndex);
    }

    /**
     * @see java.sql.CallableStatement#getLong(int)
     */
    public long getLong(int parameterIndex) throws SQLException {
        this.checkIfValid();
        return cstmt.getLong(parameterIndex);
    }

    /**
     * @see java.sql.CallableStatement#getFloat(int)
     */
    public float getFloat(int parameterIndex) throws SQLException {
        this.checkIfValid();
        return cstmt.getFloat(parameterIndex);
    }

    /**
     * @see java.sql.CallableStatement#getDouble(int)
     */
    public double getDouble(int parameterIndex) throws SQLException {
        this.checkIfValid();
        return cstmt.getDouble(parameterIndex);
    }

    /**
     * @see java.sql.CallableStatement#getBigDecimal(int, int)
     */
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        this.checkIfValid();
        // The scale is passed to the driver unchanged; the wrapper does no rounding of its own.
        return cstmt.getBigDecimal(parameterIndex, scale);
    }

    /**
     * @see java.sql.CallableStatement#getBytes(int)
     */
    public byte[] getBytes(int parameterIndex) throws SQLException {
        this.checkIfValid();
        return cstmt.getBytes(parameterIndex);
    }

    /**
     * @see java.sql.CallableStatement#getDate(int)
     */
    public Date getDate(int parameterIndex) throws SQLException {
        this.checkIfValid();
        // Without a Calendar the driver's default time zone handling applies. The Calendar
        // overloads further down pass the caller's calendar through unchanged.
        return cstmt.getDate(parameterIndex);
    }

    /**
     * @see java.sql.CallableStatement#getTime(int)
     */
    public Time getTime(int parameterIndex) throws SQLException {
        this.checkIfValid();
        return cstmt.getTime(parameterIndex);
    }

    /**
     * @see java.sql.CallableStatement#getTimestamp(int)
     */
    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        this.checkIfValid();
        return cstmt.getTimestamp(parameterIndex);
    }

    /**
     * @see java.sql.CallableStatement#getObject(int)
     */
    public Object getObject(int parameterIndex) throws SQLException {
        this.checkIfValid();
        // The driver picks the Java type from the registered SQL type, and the wrapper returns
        // that object as it is.
        return cstmt.getObject(parameterIndex);
    }

    /**
     * @see java.sql.CallableStatement#getBigDecimal(int)
     */
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        this.checkIfValid();
        return cstmt.getBigDecimal(parameterIndex);
    }

    /**
     * @see java.sql.CallableStatement#getObject(int, java.util.Map)
     */
    public Object getObject(int parameterIndex, Map map) throws SQLException {
        this.checkIfValid();
        // The caller's type map goes to the driver unchanged; the wrapper merges in no other
        // mapping.
        return cstmt.getObject(parameterIndex, map);
    }

    /**
     * @see java.sql.CallableStatement#getRef(int)
     */
    public Ref getRef(int parameterIndex) throws SQLException {
        this.checkIfValid();
        return cstmt.getRef(parameterIndex);
    }

    /**
     * @see java.sql.CallableStatement#getArray(int)
     */
    public Array getArray(int parameterIndex) throws SQLException {
        this.checkIfValid();
        return cstmt.getArray(parameterIndex);
    }

    /**
     * @see java.sql.CallableStatement#getDate(int, java.util.Calendar)
     */
    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        this.checkIfValid();
        return cstmt.getDate(parameterIndex, cal);
    }

    /**
     * @see java.sql.CallableStatement#getTime(int, java.util.Calendar)
     */
    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        this.checkIfValid();
        return cstmt.getTime(parameterIndex, cal);
    }

    /**
     * @see java.sql.CallableStatement#getTimestamp(int, java.util.Calendar)
     */
    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        this.checkIfValid();
        return cstmt.getTimestamp(parameterIndex, cal);
    }

    /**
     * @see java.sql.CallableStatement#getBlob(int)
     */
    public Blob getBlob(int parameterIndex) throws SQLException {
        this.checkIfValid();
        // LOB objects are returned straight from cstmt without any wrapper around them, so they
        // stay tied to the physical statement the driver created them on.
        return cstmt.getBlob(parameterIndex);
    }


    /**
     * @see java.sql.CallableStatement#getClob(int)
     */
    public Clob getClob(int parameterIndex) throws SQLException {
        this.checkIfValid();
        return cstmt.getClob(parameterIndex);
    }

    /**
     * @see java.sql.CallableStatement#getArray(java.lang.String)
     */
    public Array getArray(String parameterName) throws SQLException {
        this.checkIfValid();
        // Name-based getters pass the name to the driver, which resolves it. The wrapper keeps no
        // mapping from names to indexes.
        return cstmt.getArray(parameterName);
    }

    /**
     * @see java.sql.CallableStatement#getBigDecimal(java.lang.String)
     */
    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        this.checkIfValid();
        return cstmt.getBigDecimal(parameterName);
    }

    /**
     * @see java.sql.CallableStatement#getBlob(java.lang.String)
     */
    public Blob getBlob(String parameterName) throws SQLException {
        this.checkIfValid();
        return cstmt.getBlob(parameterName);
    }

    /**
     * @see java.sql.CallableStatement#getBoolean(java.lang.String)
     */
    public boolean getBoolean(String parameterName) throws SQLException {
        this.checkIfValid();
        return cstmt.getBoolean(parameterName);
    }

    /**
     * @see java.sql.CallableStatement#getByte(java.lang.String)
     */
    public byte getByte(String parameterName) throws SQLException {
        this.checkIfValid();
        return cstmt.getByte(parameterName);
    }

    /**
     * @see java.sql.CallableStatement#getBytes(java.lang.String)
     */
    public byte[] getBytes(String parameterName) throws SQLException {
        this.checkIfValid();
        return cstmt.getBytes(parameterName);
    }

    /**
     * @see java.sql.CallableStatement#getCharacterStream(int)
     */
    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        this.checkIfValid();
        // The Reader is the driver's own object and is returned without a wrapper.
        return cstmt.getCharacterStream(parameterIndex);
    }

    /**
     * @see java.sql.CallableStatement#getCharacterStream(java.lang.String)
     */
    public Reader getCharacterStream(String parameterName) throws SQLException {
        this.checkIfValid();
        return cstmt.getCharacterStream(parameterName);
    }

    /**
     * @see java.sql.CallableStatement#getClob(java.lang.String)
     */
    public Clob getClob(String parameterName) throws SQLException {
        this.checkIfValid();
        return cstmt.getClob(parameterName);
    }

    /**
     * @see java.sql.CallableStatement#getDate(java.lang.String)
     */
    public Date getDate(String parameterName) throws SQLException {
        this.checkIfValid();
        return cstmt.getDate(parameterName);
    }

    /**
     * @see java.sql.CallableStatement#getDate(java.lang.String, java.util.Calendar)
     */
    public Date getDate(String parameterName, Calendar calendar) throws SQLException {
        this.checkIfValid();
        return cstmt.getDate(parameterName, calendar);
    }

    /**
     * @see java.sql.CallableStatement#getDouble(java.lang.String)
     */
    public double getDouble(String parameterName) throws SQLException {
        this.checkIfValid();
        return cstmt.getDouble(parameterName);
    }

    /**
     * @see java.sql.CallableStatement#getFloat(java.lang.String)
     */
    public float getFloat(String parameterName) throws SQLException {
        this.checkIfValid();
        return cstmt.getFloat(parameterName);
    }

    /**
     * @see java.sql.CallableStatement#getInt(java.lang.String)
     */
    public int getInt(String parameterName) throws SQLException {
        this.checkIfValid();
        return cstmt.getInt(parameterName);
    }

    /**
     * @see java.sql.CallableStatement#getLong(java.lang.String)
     */
    public long getLong(String parameterName) throws SQLException {
        this.checkIfValid();
        return cstmt.getLong(parameterName);
    }

    /**
     * @see java.sql.CallableStatement#getNCharacterStream(int)
     */
    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        this.checkIfValid();
        return cstmt.getNCharacterStream(parameterIndex);
    }

    /**
     * @see java.sql.CallableStatement#getNCharacterStream(java.lang.String)
     */
    public Reader getNCharacterStream(String parameterName) throws SQLException {
        this.checkIfValid();
        return cstmt.getNCharacterStream(parameterName);
    }

    /**
     * @see java.sql.CallableStatement#getNClob(int)
     */
    public NClob getNClob(int parameterIndex) throws SQLException {
        this.checkIfValid();
        // NClob, NString and NCharacterStream getters follow the same pattern: a validity check,
        // then a direct read from the current cstmt.
        return cstmt.getNClob(parameterIndex);
    }

    /**
     * @see java.sql.CallableStatement#getNClob(java.lang.String)
     */
    public NClob getNClob(String parameterName) throws SQLException {
        this.checkIfValid();
        return cstmt.getNClob(parameterName);
    }

    /**
     * @see java.sql.CallableStatement#getNString(int)
     */
    public String getNString(int parameterIndex) throws SQLException {
        this.checkIfValid();
        return cstmt.getNString(parameterIndex);
    }

    /**
     * @see java.sql.CallableStatement#getNString(java.lang.String)
     */
    public String getNString(String parameterName) throws SQLException {
        this.checkIfValid();
        return cstmt.getNString(parameterName);
    }

    /**
     * @see java.sql.CallableStatement#getObject(int, java.lang.Class)
     */
    public Object getObject(int parameterIndex, Class x) throws SQLException {
        this.checkIfValid();
        // Takes a raw Class; the driver performs the conversion to x, and the result is returned
        // typed as Object.
        return cstmt.getObject(parameterIndex, x);
    }

    /**
     * @see java.sql.CallableStatement#getObject(java.lang.String)
     */
    public Object getObject(String parameterName) throws SQLException {
        this.checkIfValid();
        return cstmt.getObject(parameterName);
    }

    /**
     * @see java.sql.CallableStatement#getObject(java.lang.String, java.lang.Class)
     */
    public Object getObject(String parameterName, Class x) throws SQLException {
        this.checkIfValid();
        return cstmt.getObject(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#getObject(java.lang.String, java.util.Map)
     */
    public Object getObject(String parameterName, Map map) throws SQLException {
        this.checkIfValid();
        return cstmt.getObject(parameterName, map);
    }

    /**
     * @see java.sql.CallableStatement#getRef(java.lang.String)
     */
    public Ref getRef(String parameterName) throws SQLException {
        this.checkIfValid();
        return cstmt.getRef(parameterName);
    }

    /**
     * @see java.sql.CallableStatement#getRowId(int)
     */
    public RowId getRowId(int parameterIndex) throws SQLException {
        this.checkIfValid();
        // A RowId is returned from the driver unchanged and is not wrapped.
        return cstmt.getRowId(parameterIndex);
    }

    /**
     * @see java.sql.CallableStatement#getRowId(java.lang.String)
     */
    public RowId getRowId(String parameterName) throws SQLException {
        this.checkIfValid();
        return cstmt.getRowId(parameterName);
    }

    /**
     * @see java.sql.CallableStatement#getSQLXML(int)
     */
    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        this.checkIfValid();
        return cstmt.getSQLXML(parameterIndex);
    }

    /**
     * @see java.sql.CallableStatement#getSQLXML(java.lang.String)
     */
    public SQLXML getSQLXML(String parameterName) throws SQLException {
        this.checkIfValid();
        // The SQLXML object comes straight from cstmt, so any reading of it goes through the
        // driver.
        return cstmt.getSQLXML(parameterName);
    }

    /**
     * @see java.sql.CallableStatement#getShort(java.lang.String)
     */
    public short getShort(String parameterName) throws SQLException {
        this.checkIfValid();
        return cstmt.getShort(parameterName);
    }

    /**
     * @see java.sql.CallableStatement#getString(java.lang.String)
     */
    public String getString(String parameterName) throws SQLException {
        this.checkIfValid();
        return cstmt.getString(parameterName);
    }

    /**
     * @see java.sql.CallableStatement#getTime(java.lang.String)
     */
    public Time getTime(String parameterName) throws SQLException {
        this.checkIfValid();
        return cstmt.getTime(parameterName);
    }

    /**
     * @see java.sql.CallableStatement#getTime(java.lang.String, java.util.Calendar)
     */
    public Time getTime(String parameterName, Calendar calendar) throws SQLException {
        this.checkIfValid();
        return cstmt.getTime(parameterName, calendar);
    }

    /**
     * @see java.sql.CallableStatement#getTimestamp(java.lang.String)
     */
    public Timestamp getTimestamp(String parameterName) throws SQLException {
        this.checkIfValid();
        return cstmt.getTimestamp(parameterName);
    }

    /**
     * @see java.sql.CallableStatement#getTimestamp(java.lang.String, java.util.Calendar)
     */
    public Timestamp getTimestamp(String parameterName, Calendar calendar) throws SQLException {
        this.checkIfValid();
        return cstmt.getTimestamp(parameterName, calendar);
    }

    /**
     * @see java.sql.CallableStatement#getURL(int)
     */
    public URL getURL(int parameterIndex) throws SQLException {
        this.checkIfValid();
        return cstmt.getURL(parameterIndex);
    }

    /**
     * @see java.sql.CallableStatement#getURL(java.lang.String)
     */
    public URL getURL(String parameterName) throws SQLException {
        this.checkIfValid();
        return cstmt.getURL(parameterName);
    }

    /**
     * @see java.sql.CallableStatement#registerOutParameter(java.lang.String, int)
     */
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        this.checkIfValid();
        // Unlike the index-based overloads, this one only forwards to the current cstmt and adds
        // nothing to cstmtCallsAtPos. As a result, initCallableStatement does not register it
        // again on a statement prepared by associateStatement.
        cstmt.registerOutParameter(parameterName, sqlType);
    }

    /**
     * @see java.sql.CallableStatement#registerOutParameter(java.lang.String, int, int)
     */
    public void registerOutParameter(String parameterName, int sqlType, int value) throws SQLException {
        this.checkIfValid();
        // value is the scale argument of the JDBC overload and is passed through unchanged. Like
        // the other name-based registrations, it is not recorded.
        cstmt.registerOutParameter(parameterName, sqlType, value);
    }

    /**
     * @see java.sql.CallableStatement#registerOutParameter(java.lang.String, int, java.lang.String)
     */
    public void registerOutParameter(String parameterName, int sqlType, String x) throws SQLException {
        this.checkIfValid();
        // x is the SQL type name; this registration is forwarded but not recorded either.
        cstmt.registerOutParameter(parameterName, sqlType, x);
    }

    /**
     * @see java.sql.CallableStatement#setAsciiStream(java.lang.String, java.io.InputStream)
     */
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        this.checkIfValid();
        // Named setters bind input directly on the current cstmt and record nothing in this class.
        // Nothing here restores them after associateStatement.
        cstmt.setAsciiStream(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#setAsciiStream(java.lang.String, java.io.InputStream, int)
     */
    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        this.checkIfValid();
        // The int and long length overloads are forwarded separately, so the driver receives the
        // exact overload the caller chose. No length conversion happens in the wrapper.
        cstmt.setAsciiStream(parameterName, x, length);
    }

    /**
     * @see java.sql.CallableStatement#setAsciiStream(java.lang.String, java.io.InputStream, long)
     */
    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        this.checkIfValid();
        cstmt.setAsciiStream(parameterName, x, length);
    }

    /**
     * @see java.sql.CallableStatement#setBigDecimal(java.lang.String, java.math.BigDecimal)
     */
    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        this.checkIfValid();
        cstmt.setBigDecimal(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#setBinaryStream(java.lang.String, java.io.InputStream)
     */
    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        this.checkIfValid();
        // The stream goes to the driver without the wrapper reading or buffering it.
        cstmt.setBinaryStream(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#setBinaryStream(java.lang.String, java.io.InputStream, int)
     */
    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        this.checkIfValid();
        cstmt.setBinaryStream(parameterName, x, length);
    }

    /**
     * @see java.sql.CallableStatement#setBinaryStream(java.lang.String, java.io.InputStream, long)
     */
    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        this.checkIfValid();
        cstmt.setBinaryStream(parameterName, x, length);
    }

    /**
     * @see java.sql.CallableStatement#setBlob(java.lang.String, java.io.InputStream)
     */
    public void setBlob(String parameterName, InputStream x) throws SQLException {
        this.checkIfValid();
        cstmt.setBlob(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#setBlob(java.lang.String, java.io.InputStream, long)
     */
    public void setBlob(String parameterName, InputStream x, long length) throws SQLException {
        this.checkIfValid();
        cstmt.setBlob(parameterName, x, length);
    }

    /**
     * @see java.sql.CallableStatement#setBlob(java.lang.String, java.sql.Blob)
     */
    public void setBlob(String parameterName, Blob x) throws SQLException {
        this.checkIfValid();
        // Blob and InputStream forms of setBlob are separate overloads, and each is forwarded to
        // its own driver method.
        cstmt.setBlob(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#setBoolean(java.lang.String, boolean)
     */
    public void setBoolean(String parameterName, boolean x) throws SQLException {
        this.checkIfValid();
        cstmt.setBoolean(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#setByte(java.lang.String, byte)
     */
    public void setByte(String parameterName, byte x) throws SQLException {
        this.checkIfValid();
        cstmt.setByte(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#setBytes(java.lang.String, byte[])
     */
    public void setBytes(String parameterName, byte[] x) throws SQLException {
        this.checkIfValid();
        cstmt.setBytes(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#setCharacterStream(java.lang.String, java.io.Reader)
     */
    public void setCharacterStream(String parameterName, Reader x) throws SQLException {
        this.checkIfValid();
        cstmt.setCharacterStream(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#setCharacterStream(java.lang.String, java.io.Reader, int)
     */
    public void setCharacterStream(String parameterName, Reader x, int length) throws SQLException {
        this.checkIfValid();
        cstmt.setCharacterStream(parameterName, x, length);
    }

    /**
     * @see java.sql.CallableStatement#setCharacterStream(java.lang.String, java.io.Reader, long)
     */
    public void setCharacterStream(String parameterName, Reader x, long length) throws SQLException {
        this.checkIfValid();
        cstmt.setCharacterStream(parameterName, x, length);
    }

    /**
     * @see java.sql.CallableStatement#setClob(java.lang.String, java.io.Reader)
     */
    public void setClob(String parameterName, Reader x) throws SQLException {
        this.checkIfValid();
        cstmt.setClob(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#setClob(java.lang.String, java.io.Reader, long)
     */
    public void setClob(String parameterName, Reader x, long length) throws SQLException {
        this.checkIfValid();
        cstmt.setClob(parameterName, x, length);
    }

    /**
     * @see java.sql.CallableStatement#setClob(java.lang.String, java.sql.Clob)
     */
    public void setClob(String parameterName, Clob x) throws SQLException {
        this.checkIfValid();
        cstmt.setClob(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#setDate(java.lang.String, java.sql.Date)
     */
    public void setDate(String parameterName, Date x) throws SQLException {
        this.checkIfValid();
        cstmt.setDate(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#setDate(java.lang.String, java.sql.Date, java.util.Calendar)
     */
    public void setDate(String parameterName, Date x, Calendar calendar) throws SQLException {
        this.checkIfValid();
        cstmt.setDate(parameterName, x, calendar);
    }

    /**
     * @see java.sql.CallableStatement#setDouble(java.lang.String, double)
     */
    public void setDouble(String parameterName, double x) throws SQLException {
        this.checkIfValid();
        cstmt.setDouble(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#setFloat(java.lang.String, float)
     */
    public void setFloat(String parameterName, float x) throws SQLException {
        this.checkIfValid();
        cstmt.setFloat(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#setInt(java.lang.String, int)
     */
    public void setInt(String parameterName, int x) throws SQLException {
        this.checkIfValid();
        // Primitive values are passed by value to the driver once the validity check passes.
        cstmt.setInt(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#setLong(java.lang.String, long)
     */
    public void setLong(String parameterName, long x) throws SQLException {
        this.checkIfValid();
        cstmt.setLong(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#setNCharacterStream(java.lang.String, java.io.Reader)
     */
    public void setNCharacterStream(String parameterName, Reader x) throws SQLException {
        this.checkIfValid();
        cstmt.setNCharacterStream(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#setNCharacterStream(java.lang.String, java.io.Reader, long)
     */
    public void setNCharacterStream(String parameterName, Reader x, long length) throws SQLException {
        this.checkIfValid();
        cstmt.setNCharacterStream(parameterName, x, length);
    }

    /**
     * @see java.sql.CallableStatement#setNClob(java.lang.String, java.io.Reader)
     */
    public void setNClob(String parameterName, Reader x) throws SQLException {
        this.checkIfValid();
        cstmt.setNClob(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#setNClob(java.lang.String, java.io.Reader, long)
     */
    public void setNClob(String parameterName, Reader x, long length) throws SQLException {
        this.checkIfValid();
        cstmt.setNClob(parameterName, x, length);
    }

    /**
     * @see java.sql.CallableStatement#setNClob(java.lang.String, java.sql.NClob)
     */
    public void setNClob(String parameterName, NClob x) throws SQLException {
        this.checkIfValid();
        cstmt.setNClob(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#setNString(java.lang.String, java.lang.String)
     */
    public void setNString(String parameterName, String x) throws SQLException {
        this.checkIfValid();
        cstmt.setNString(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#setNull(java.lang.String, int)
     */
    public void setNull(String parameterName, int sqlType) throws SQLException {
        this.checkIfValid();
        // sqlType goes to the driver unchanged; the wrapper does not compare it with any
        // registered out-parameter type.
        cstmt.setNull(parameterName, sqlType);
    }

    /**
     * @see java.sql.CallableStatement#setNull(java.lang.String, int, java.lang.String)
     */
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        this.checkIfValid();
        // The typeName form, for user-defined or REF types, is forwarded as its own call rather
        // than folded into the two-argument form.
        cstmt.setNull(parameterName, sqlType, typeName);
    }

    /**
     * @see java.sql.CallableStatement#setObject(java.lang.String, java.lang.Object)
     */
    public void setObject(String parameterName, Object x) throws SQLException {
        this.checkIfValid();
        // The driver infers the SQL type from the runtime class of x.
        cstmt.setObject(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#setObject(java.lang.String, java.lang.Object, int)
     */
    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        this.checkIfValid();
        cstmt.setObject(parameterName, x, targetSqlType);
    }

    /**
     * @see java.sql.CallableStatement#setObject(java.lang.String, java.lang.Object, int, int)
     */
    public void setObject(String parameterName, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        this.checkIfValid();
        // targetSqlType and scaleOrLength are both passed through without any check.
        cstmt.setObject(parameterName, x, targetSqlType, scaleOrLength);
    }

    /**
     * @see java.sql.CallableStatement#setRowId(java.lang.String, java.sql.RowId)
     */
    public void setRowId(String parameterName, RowId x) throws SQLException {
        this.checkIfValid();
        cstmt.setRowId(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#setSQLXML(java.lang.String, java.sql.SQLXML)
     */
    public void setSQLXML(String parameterName, SQLXML x) throws SQLException {
        this.checkIfValid();
        cstmt.setSQLXML(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#setShort(java.lang.String, short)
     */
    public void setShort(String parameterName, short x) throws SQLException {
        this.checkIfValid();
        cstmt.setShort(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#setString(java.lang.String, java.lang.String)
     */
    public void setString(String parameterName, String x) throws SQLException {
        this.checkIfValid();
        cstmt.setString(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#setTime(java.lang.String, java.sql.Time)
     */
    public void setTime(String parameterName, Time x) throws SQLException {
        this.checkIfValid();
        cstmt.setTime(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#setTime(java.lang.String, java.sql.Time, java.util.Calendar)
     */
    public void setTime(String parameterName, Time x, Calendar calendar) throws SQLException {
        this.checkIfValid();
        cstmt.setTime(parameterName, x, calendar);
    }

    /**
     * @see java.sql.CallableStatement#setTimestamp(java.lang.String, java.sql.Timestamp)
     */
    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        this.checkIfValid();
        cstmt.setTimestamp(parameterName, x);
    }

    /**
     * @see java.sql.CallableStatement#setTimestamp(java.lang.String, java.sql.Timestamp, java.util.Calendar)
     */
    public void setTimestamp(String parameterName, Timestamp x, Calendar calendar) throws SQLException {
        this.checkIfValid();
        // The Calendar is forwarded so that the driver applies its time zone; the wrapper does not
        // adjust the timestamp itself.
        cstmt.setTimestamp(parameterName, x, calendar);
    }

    /**
     * @see java.sql.CallableStatement#setURL(java.lang.String, java.net.URL)
     */
    public void setURL(String parameterName, URL x) throws SQLException {
        this.checkIfValid();
        // The last of the delegating setters: a validity check, then the driver call on the
        // current cstmt, with nothing recorded for replay.
        cstmt.setURL(parameterName, x);
    }
}
