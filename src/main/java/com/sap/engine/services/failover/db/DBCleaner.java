/*
 * Removes expired failover rows at intervals. start registers the cleaner with the timeout
 * manager, each timeout call runs one DELETE on a fresh connection from the data source, and
 * unregister stops it. Both setters must run before start.
 */
package com.sap.engine.services.failover.db;

import com.sap.engine.services.failover.FailoverFrame;
import com.sap.engine.services.failover.exceptions.FailoverResourceAccessor;
import com.sap.engine.services.failover.storage.DatabasePersistentStorage;
import com.sap.engine.services.timeout.TimeoutListener;
import com.sap.engine.services.timeout.TimeoutManager;
import com.sap.tc.logging.Severity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import javax.sql.DataSource;

/**
 * Deletes, every CLEAN_PERIOD milliseconds, the rows of the failover table whose expiration time
 * has passed.
 */
public class DBCleaner implements TimeoutListener {

  public static final long CLEAN_PERIOD = 5000;
  /**
   * The value bound at each run is System.currentTimeMillis, so the expiration column is compared
   * against epoch milliseconds.
   */
  private static final String DELETE_EXPIRED = "DELETE FROM " + DatabasePersistentStorage.TABLE_NAME + " WHERE "
      + DatabasePersistentStorage.EXPIRATION_COLUMN + " < ?";

  private TimeoutManager timeoutManager = null;
  private DataSource dataSource = null;
  /**
   * Guarded by the synchronized start and unregister, so repeated calls register or unregister at
   * most once.
   */
  private boolean registered = false;

  public void setTimeoutManager(TimeoutManager timeoutManager) {
    this.timeoutManager = timeoutManager;
  }

  public void setDataSource(DataSource dataSource) {
    this.dataSource = dataSource;
  }

  public synchronized void start() {
    if (!registered) {
      timeoutManager.registerTimeoutListener(this, CLEAN_PERIOD, CLEAN_PERIOD);
      registered = true;
    }
  }

  public synchronized void unregister() {
    if (registered) {
      timeoutManager.unregisterTimeoutListener(this);
      registered = false;
    }
  }

  public void timeout() {
    try {
      Connection connection = dataSource.getConnection();
      try {
        PreparedStatement delete = connection.prepareStatement(DELETE_EXPIRED);
        delete.setLong(1, System.currentTimeMillis());
        // The count is only traced; nothing else uses it.
        int deleted = delete.executeUpdate();
        delete.close();
        FailoverFrame.traceInfo("Expired failover rows deleted: {0}", new String[] {String.valueOf(deleted)});
      } finally {
        // Closed in finally so the connection is closed even when the DELETE fails.
        connection.close();
      }
    } catch (SQLException e) {
      // Errors are traced and not rethrown, so the timeout caller sees none and the next run tries
      // the delete again.
      FailoverResourceAccessor.location.traceThrowableT(Severity.ERROR, "Expired failover rows could not be deleted", e);
    }
  }

}
