package com.sap.engine.services.dbpool.wrappers;

import com.sap.engine.lib.util.HashMapIntObject;
import com.sap.sql.jdbc.common.CommonConnection;
import com.sap.tc.logging.Location;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Wraps a physical CallableStatement. Every registration and getter is delegated to the physical
 * statement after checking that the wrapper is still valid. Out parameter registrations are also
 * recorded so they survive when associateStatement replaces the physical statement.
 */
public class CallableStatementWrapper extends PreparedStatementWrapper implements CallableStatement {

    private static Location location = Location.getLocation(CallableStatementWrapper.class);
    private CallableStatement cstmt = null;
    // out parameter registrations by parameter index, replayed on the new physical statement
    private HashMapIntObject cstmtCallsAtPos = new HashMapIntObject();

	public CallableStatementWrapper(CallableStatement _cstmt) {
    	super(_cstmt);
    	this.cstmt = _cstmt;
	}

    /**
     * Prepares a fresh physical CallableStatement for the stored SQL on the handle's current
     * physical connection. It then restores the prepared-statement state and the out parameter
     * registrations.
     */
    public void associateStatement() throws SQLException {

		if (location.beLogged(100)) {
			location.logT(100, "--> CallableStatementWrapper.associateStatement(): " + logDSName() + ". ConnectionHandle: " + conHandle + ". CallableStatementWrapper object: " + this);
        }
    	// The connection handle is checked before anything is prepared, so an invalid handle stops
    	// the call before cstmt, pstmt and stmt are replaced.
    	this.conHandle.checkIfValid();
    	// When a result set type and concurrency were given, the statement is prepared with them
    	// again so the new statement behaves like the one it replaces.
    	if (set_rstype_rscon) {
    		// A direct call requires the physical connection to be a CommonConnection. Any other
    		// connection type fails here with a ClassCastException.
    		if (isDirect) {
    			cstmt = ((CommonConnection) this.conHandle.getPhysicalConnection()).prepareDirectCall(sql, resultSetType, resultSetConcurrency);
    		} else {
    			cstmt = this.conHandle.getPhysicalConnection().prepareCall(sql, resultSetType, resultSetConcurrency);
    		}
    	} else {
    		if (isDirect) {
    			cstmt = ((CommonConnection) this.conHandle.getPhysicalConnection()).prepareDirectCall(sql);
    		} else {
    			cstmt = this.conHandle.getPhysicalConnection().prepareCall(sql);
    		}
    	}
        // The inherited prepared-statement and statement references must point at the same new
        // physical object as cstmt. This keeps inherited methods and the replay in
        // initCallableStatement on the same statement.
        pstmt = cstmt;
        stmt = cstmt;
        initCallableStatement();
		if (location.beLogged(100)) {
			location.logT(100, "<-- CallableStatementWrapper.associateStatement(): " + logDSName() + ". " + 
	    			"CallableStatementWrapper object: " + this);
        }
    }

	/**
	 * Initializes the prepared statement state and registers the recorded out parameters again.
     */
    protected void initCallableStatement() throws SQLException {
    	// The prepared-statement state is initialized first, and the out parameters are registered
    	// after it.
    	initPreparedStatement();
    	// Replays every recorded out parameter on the statement just prepared. An entry with two
    	// elements is either {sqlType, typeName} or {sqlType, scale}, and the type of the second
    	// element picks the overload. An entry with one element is {sqlType}. The replay order
    	// follows the key order of the map, not the order of the original calls.
    	int[] callsAtPos = cstmtCallsAtPos.getAllKeys();
    	for (int j = 0; j < callsAtPos.length; j++) {
    		Object[] restParams = (Object[]) cstmtCallsAtPos.get(callsAtPos[j]);
    		if (restParams.length == 2) {
    			// For example, {Integer(Types.NUMERIC), Integer(2)} goes to the scale overload
    			// with scale 2, while {Integer(Types.STRUCT), "ADDR"} goes to the typeName
    			// overload.
    			if (restParams[1] instanceof String) {
    				cstmt.registerOutParameter(callsAtPos[j], ((Integer) restParams[0]).intValue(), (String) restParams[1]);
    			} else {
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
    	// Each delegating method checks validity first, so a closed or invalid wrapper fails
    	// before the physical statement is touched.
    	this.checkIfValid();
        cstmt.registerOutParameter(parameterIndex, sqlType);
        // The record is written only after the driver call returns, so a registration the driver
        // rejects is never replayed. A later registration for the same index replaces this entry,
        // so only the last one is replayed.
        cstmtCallsAtPos.put(parameterIndex, new Object[] {new Integer(sqlType)});
    }

    /**
     * @see java.sql.CallableStatement#registerOutParameter(int, int, int)
     */
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
    	this.checkIfValid();
        cstmt.registerOutParameter(parameterIndex, sqlType, scale);
        // The scale is stored as an Integer, and initCallableStatement relies on that to tell this
        // entry from the typeName form.
        cstmtCallsAtPos.put(parameterIndex, new Object[] {new Integer(sqlType), new Integer(scale)});
    }


    /**
     * @see java.sql.CallableStatement#registerOutParameter(int, int, java.lang.String)
     */
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        this.checkIfValid();
        cstmt.registerOutParameter(parameterIndex, sqlType, typeName);
        // The typeName is stored as a String, which is how the replay selects the typeName
        // overload.
        cstmtCallsAtPos.put(parameterIndex, new Object[] {new Integer(sqlType), typeName});
    }

    /**
     * @see java.sql.CallableStatement#wasNull()
     */
    public boolean wasNull() throws SQLException {
        this.checkIfValid();
        return cstmt.wasNull();
    }

    /**
     * @see java.sql.CallableStatement#getString(int)
     */
    public String getString(int parameterIndex) throws SQLException {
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
        return cstmt.getObject(parameterIndex);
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
        return cstmt.getBlob(parameterIndex);
    }


    /**
     * @see java.sql.CallableStatement#getClob(int)
     */
    public Clob getClob(int parameterIndex) throws SQLException {
        this.checkIfValid();
        return cstmt.getClob(parameterIndex);
    }


}
