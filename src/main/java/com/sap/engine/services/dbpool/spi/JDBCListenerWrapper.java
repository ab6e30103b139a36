package com.sap.engine.services.dbpool.spi;

import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.util.Iterator;
import java.util.Set;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

/*
 * Forwards JDBC connection events of a physical connection to a connector
 * ConnectionEventListener as connector events.
 */
public class JDBCListenerWrapper implements ConnectionEventListener {

   private static Location location = Location.getLocation(JDBCListenerWrapper.class);
   
   /**
    * Used as the trace severity for debug output in this class.
    */
   protected final static int logDebug = Severity.DEBUG;

   private javax.resource.spi.ConnectionEventListener listener;
   private LocalTXManagedConnectionImpl mc;
   
  /**
   * Both the listener and the managed connection are required. Null for either throws
   * IllegalArgumentException.
   */
  public JDBCListenerWrapper(javax.resource.spi.ConnectionEventListener _listener, LocalTXManagedConnectionImpl _mc) {
    if(_listener == null || _mc == null){
      throw new IllegalArgumentException("Passed argument with null value!");
    }
    listener = _listener;
    mc = _mc;
  }
  
  /**
   * Forwards a connection closed event to the wrapped listener.
   *
   * @param event the JDBC event
   */
  public void connectionClosed(ConnectionEvent event){
     
    javax.resource.spi.ConnectionEvent spiEvent = 
      new javax.resource.spi.ConnectionEvent(mc,
        javax.resource.spi.ConnectionEvent.CONNECTION_CLOSED, event.getSQLException());
    
    Set handles = mc.getConnectionSet();
    
    Iterator iter = handles.iterator();
    
    // Only the first handle in the set's iteration order is attached. With no handles, the event
    // carries null.
    if(iter.hasNext()){
    	spiEvent.setConnectionHandle(iter.next());
    }else{
      spiEvent.setConnectionHandle(null);
    }
	
    // Unlike the error path, runtime exceptions from the listener propagate to the caller here.
    listener.connectionClosed(spiEvent);
  }

  /**
   * Forwards a connection error event to the wrapped listener.
   *
   * @param event the JDBC event
   */
  public void connectionErrorOccurred(ConnectionEvent event) {
     
    javax.resource.spi.ConnectionEvent spiEvent = 
      new javax.resource.spi.ConnectionEvent(mc,
        javax.resource.spi.ConnectionEvent.CONNECTION_ERROR_OCCURRED, event.getSQLException());

    Set handles = mc.getConnectionSet();
    
    Iterator iter = handles.iterator();
    
    if(iter.hasNext()){
    	// Only the first handle in the set's iteration order is attached. With no handles, the
    	// event carries null.
    	spiEvent.setConnectionHandle(iter.next());
    }else{
      spiEvent.setConnectionHandle(null);
    }
    if (location.beDebug()) {
      // The exception is not thrown. It only records the call stack in the debug trace.
      location.traceThrowableT(logDebug, "ConnectionErrorOccurred event received for managed connection " +
        mc + ". Passing event " + event + " to listener " + listener,
        new Exception("DummyExceptionForTracingPurposes"));
    }
    
    try {
      // Runtime exceptions from the listener are logged and swallowed, so they do not reach the
      // code that raised the JDBC event.
      listener.connectionErrorOccurred(spiEvent);
    } catch (RuntimeException rex) {
      if (location.beLogged(Severity.ERROR)){
        location.logT(Severity.ERROR, "JDBCListenerWrapper.connectionErrorOccurred():  Error during ConnectionEventListener notification: " +
          rex.toString());
      }
      if (location.beLogged(logDebug)){
        location.traceThrowableT(logDebug, "Full stacktrace:", rex);
      }
    }
  }
  	
	/**
	 * Equals method.
	 * <p>
	 * @param obj 
	 * @return <code>true</code> if the wrapped listeners are equal,
	 *		   <code>false</code> else 
	 */
	public boolean equals(Object obj) {

		if (obj == null)
			return false;
		if (!(obj instanceof JDBCListenerWrapper))
			return false;

		JDBCListenerWrapper new_name = (JDBCListenerWrapper)obj;
		// Equality ignores mc, so two wrappers of the same listener on different connections are
		// equal. hashCode follows the same rule.
		return listener.equals(new_name.listener);
	}
	
	/**
	 * Hash code method.
	 * <p>
	 * @return  the hash code of the wrapped listener.
	 */
	public int hashCode() {
		return listener.hashCode();
	}
   
}
