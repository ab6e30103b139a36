package example;

import com.sap.engine.services.failover.db.DBCleaner;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import javax.naming.Context;
import javax.naming.InitialContext;
import org.h2.jdbcx.JdbcDataSource;

/**
 * The host's part of the failover database path: binds an H2 data source as jdbc/notx/SAP/BC_FO,
 * starts the failover service with database storage through the kernel (kernel.properties is
 * written to the working directory), puts an expired and a live row in the failover table, lets the
 * cleaner run and prints what is left.
 */
public class FailoverDatabase {

  public static void main(String[] args) throws Exception {
    JdbcDataSource dataSource = new JdbcDataSource();
    dataSource.setURL("jdbc:h2:mem:failover;DB_CLOSE_DELAY=-1");
    Properties env = new Properties();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sap.engine.services.jndi.InitialContextFactoryImpl");
    // Bound before the kernel starts, so the failover service can look the data source up when it
    // starts.
    new InitialContext(env).bind("jdbc/notx/SAP/BC_FO", dataSource);

    EngineHost.start("services=failover\n"
        + "failover.frame=com.sap.engine.services.failover.FailoverFrame\n"
        + "failover.PersistentStorage=Database\n"
        + "failover.RootDirectoryName=sessions\n");

    Connection connection = dataSource.getConnection();
    // Polls every 100 ms until the service has created BC_FO; with no timeout, this loops forever
    // if the table never appears.
    while (!connection.getMetaData().getTables(null, null, "BC_FO", null).next()) {
      Thread.sleep(100);
    }
    PreparedStatement insert = connection.prepareStatement("INSERT INTO BC_FO (FO_ID, FO_ALIAS, FO_EXPIRATION) VALUES (?, ?, ?)");
    insert.setString(1, "expired-session");
    insert.setString(2, "web");
    // Expiration one minute (60,000 ms) in the past.
    insert.setLong(3, System.currentTimeMillis() - 60000);
    insert.executeUpdate();
    insert.setString(1, "live-session");
    // One hour (3,600,000 ms) ahead. FO_ALIAS keeps "web" because JDBC parameters stay set between
    // executions.
    insert.setLong(3, System.currentTimeMillis() + 3600000);
    insert.executeUpdate();
    System.out.println("Two rows stored; waiting for the cleaner (every " + DBCleaner.CLEAN_PERIOD + " ms)");
    // One full cleaner period plus one second, so at least one cleaner run falls inside the wait.
    Thread.sleep(DBCleaner.CLEAN_PERIOD + 1000);

    ResultSet left = connection.createStatement().executeQuery("SELECT FO_ID, FO_ALIAS FROM BC_FO");
    while (left.next()) {
      System.out.println("left: " + left.getString(1) + " (" + left.getString(2) + ")");
    }
    connection.close();
    EngineHost.stop();
  }
}
