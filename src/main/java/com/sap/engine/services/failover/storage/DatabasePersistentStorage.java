package com.sap.engine.services.failover.storage;

import com.sap.engine.services.failover.exceptions.FailoverResourceAccessor;
import com.sap.engine.services.failover.serialization.ObjectSerializator;
import com.sap.tc.logging.Severity;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import javax.sql.DataSource;

/**
 * Keeps serialized sessions in the failover table, one row a session: its id, its alias, the time
 * in milliseconds at which it expires and the serialized data. The table is created when the
 * storage gets a data source and the table is missing.
 */
public class DatabasePersistentStorage implements PersistentStorage {

  public static final String TABLE_NAME = "BC_FO";
  public static final String EXPIRATION_COLUMN = "FO_EXPIRATION";
  /**
   * FO_ID is the primary key, so each session id has at most one row.
   */
  private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (FO_ID VARCHAR(256) NOT NULL PRIMARY KEY, "
      + "FO_ALIAS VARCHAR(256) NOT NULL, " + EXPIRATION_COLUMN + " BIGINT NOT NULL, FO_DATA BLOB)";

  private ObjectSerializator serializator;
  private DataSource dataSource = null;

  public DatabasePersistentStorage(ObjectSerializator serializator, DataSource dataSource) throws SQLException {
    this.serializator = serializator;
    this.dataSource = dataSource;
    // The table is created at once; unlike setDataSource, a database failure leaves the
    // constructor as SQLException.
    createTableIfMissing();
  }

  public String getType() {
    return "DatabasePersistentStorage";
  }

  /**
   * A table that cannot be created is traced; the storage keeps the data source.
   */
  public void setDataSource(DataSource dataSource) {
    this.dataSource = dataSource;
    try {
      createTableIfMissing();
    } catch (SQLException e) {
      FailoverResourceAccessor.location.traceThrowableT(Severity.ERROR, "Failover table cannot be created", e);
    }
  }

  private void createTableIfMissing() throws SQLException {
    if (dataSource == null) {
      return;
    }
    Connection connection = dataSource.getConnection();
    // The finally closes the connection even when the metadata query or the CREATE fails.
    try {
      ResultSet tables = connection.getMetaData().getTables(null, null, TABLE_NAME, null);
      // Any row from the metadata query counts as the table being there.
      boolean exists = tables.next();
      tables.close();
      if (!exists) {
        Statement statement = connection.createStatement();
        statement.executeUpdate(CREATE_TABLE);
        statement.close();
      }
    } finally {
      connection.close();
    }
  }

  /**
   * Only drops the references; the table and its rows stay.
   */
  public void destroy() {
    dataSource = null;
    serializator = null;
  }

}
