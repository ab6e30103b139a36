/*
 * Runs the same connection handle test against an H2 in-memory database twice, once through a
 * connection pool data source and once through an XA data source. For each kind, a descriptor
 * configures a managed connection factory, and the factory gives the data source and its handle.
 * The handle creates a table and registers twice as a stored function, then calls it through a
 * callable statement. It then moves the handle to a second managed connection, runs the same
 * statement again and closes the handle.
 */
package example;

import com.sap.engine.services.dbpool.cci.ConnectionHandle;
import com.sap.engine.services.dbpool.deploy.JDBCDescriptor;
import com.sap.engine.services.dbpool.spi.DefaultConnectionEventListener;
import com.sap.engine.services.dbpool.spi.DefaultConnectionManagerImpl;
import com.sap.engine.services.dbpool.spi.ManagedConnectionFactoryImpl;

import java.sql.CallableStatement;
import java.sql.Types;
import java.util.Properties;
import javax.resource.spi.ManagedConnection;
import javax.sql.DataSource;

/**
 * A connection pool data source and an XA data source over H2 in memory: a handle, a table and a
 * stored function alias, a callable statement run, moved to another managed connection and run
 * again, then the handle closed.
 */
public class ConnectionPool {

  /** The stored function. */
  public static int twice(int value) {
    // H2 runs this through the TWICE alias, so TWICE(21) returns 42 and TWICE(50) returns 100.
    return 2 * value;
  }

  public static void main(String[] args) throws Exception {
    // Each row holds a data source name and its XA flag; the name also names the in-memory
    // database, so the two runs never share tables.
    String[][] kinds = {{"cpds", "false"}, {"xa", "true"}};
    for (int i = 0; i < kinds.length; i++) {
      JDBCDescriptor descriptor = new JDBCDescriptor();
      descriptor.setDataSourceName(kinds[i][0]);
      descriptor.setNewDriver(true);
      descriptor.setXADS(Boolean.valueOf(kinds[i][1]).booleanValue());
      descriptor.setCPDSClassName("org.h2.jdbcx.JdbcDataSource");
      descriptor.setXADSClassName("org.h2.jdbcx.JdbcDataSource");
      Properties props = new Properties();
      // DB_CLOSE_DELAY=-1 keeps H2's in-memory database alive for the JVM's lifetime instead of
      // dropping it when its last connection closes.
      props.setProperty("URL", "jdbc:h2:mem:" + kinds[i][0] + ";DB_CLOSE_DELAY=-1");
      descriptor.setProps20(props);
      ManagedConnectionFactoryImpl factory = new ManagedConnectionFactoryImpl(descriptor);

      DataSource dataSource = (DataSource) factory.createConnectionFactory(new DefaultConnectionManagerImpl());
      ConnectionHandle handle = (ConnectionHandle) dataSource.getConnection();
      System.out.println(kinds[i][0] + ": handle " + handle);
      handle.createStatement().executeUpdate("CREATE TABLE ITEMS (ID INT)");
      // The alias names the method by its fully qualified class, so twice must stay public and
      // static.
      handle.createStatement().executeUpdate("CREATE ALIAS TWICE FOR \"example.ConnectionPool.twice\"");
      CallableStatement call = handle.prepareCall("{? = call TWICE(?)}");
      // Parameter 1 is the function's return value and parameter 2 its argument.
      call.registerOutParameter(1, Types.INTEGER);
      call.setInt(2, 21);
      call.execute();
      System.out.println(kinds[i][0] + ": TWICE(21) = " + call.getInt(1));

      ManagedConnection other = factory.createManagedConnection(null, null);
      other.addConnectionEventListener(new DefaultConnectionEventListener(other));
      // The existing handle and call object are reused after this, so the second execute runs on
      // the handle now associated with other.
      other.associateConnection(handle);
      call.setInt(2, 50);
      call.execute();
      System.out.println(kinds[i][0] + ": moved to " + other + ", TWICE(50) = " + call.getInt(1));
      handle.close();
      System.out.println(kinds[i][0] + ": handle closed, vendor connection closed " + handle.getPhysicalConnection().isClosed());
    }
  }
}
