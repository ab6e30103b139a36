/*
 * Connector event listener tied to one managed connection; it destroys that connection both when a
 * close is reported and when an error is reported. Exceptions from destroy are logged and printed,
 * never rethrown to the event source. Local transaction events are ignored.
 */
package com.sap.engine.services.dbpool.spi;

import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ManagedConnection;

/*
 * Destroys the managed connection when it is closed or when an error occurs on it.
 */
public class DefaultConnectionEventListener implements ConnectionEventListener {
  private ManagedConnection mc = null;

  private static final Location LOCATION = Location.getLocation(DefaultConnectionEventListener.class);
  
  public DefaultConnectionEventListener(ManagedConnection _mc) {
    mc = _mc;
  }

  public void connectionClosed(ConnectionEvent event) {
    try {
      // A close discards the physical connection instead of keeping it for reuse.
      mc.destroy();
    }catch(Exception ex) {
      LOCATION.traceThrowableT(Severity.ERROR, "Unexpected exception", ex);
      ex.printStackTrace();
    }
  }

  public void connectionErrorOccurred(ConnectionEvent event) {
    // The stack trace comes from a freshly built exception that only records the call path;
    // nothing is thrown.
    LOCATION.traceThrowableT(Severity.ERROR, ">>>This is not a fatal error. ConnectionErrorOccurred event received due to a problem with the physical connection. Calling destroy of physical connection " + mc, new Exception("DummyExceptionForTracingPurposes"));
    
    try {
      mc.destroy();
    }catch(Exception ex) {
      LOCATION.traceThrowableT(Severity.ERROR, "Unexpected exception", ex);
      ex.printStackTrace();
    }
  }

  /*
   * No implementation
   */
  public void localTransactionStarted (ConnectionEvent event) {
  }

  public void localTransactionCommitted(ConnectionEvent event) {
  }

  public void localTransactionRolledback(ConnectionEvent event) {
  }

}
