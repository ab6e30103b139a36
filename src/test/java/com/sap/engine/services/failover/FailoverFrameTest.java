/*
 * Starts FailoverFrame with an ApplicationServiceContext built from properties, then checks three
 * cases: the failover_info shell command with file storage, the cleaner for expired rows with
 * database storage, and the failure when no storage type is set. The context helper fills in
 * PersistentStorage and RootDirectoryName. The run helper executes one shell line and returns all
 * output written. The shell command appears once the shell interface is registered and disappears
 * after stop.
 */
package com.sap.engine.services.failover;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.sap.engine.core.Shell;
import com.sap.engine.frame.ApplicationServiceContext;
import com.sap.engine.frame.ServiceException;
import com.sap.engine.frame.cluster.ClusterContext;
import com.sap.engine.frame.container.CommunicationContainerContext;
import com.sap.engine.frame.container.monitor.SystemMonitor;
import com.sap.engine.frame.core.thread.ThreadSystem;
import com.sap.engine.frame.state.ServiceState;
import com.sap.engine.services.timeout.TimeoutListener;
import com.sap.engine.services.timeout.TimeoutManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Properties;
import javax.naming.Context;
import javax.naming.InitialContext;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;

class FailoverFrameTest {

  private static ApplicationServiceContext context(String storage, String root) {
    Properties props = new Properties();
    // A null storage leaves PersistentStorage unset, which is the case the last test relies on.
    if (storage != null) {
      props.setProperty("PersistentStorage", storage);
    }
    props.setProperty("RootDirectoryName", root);
    return new ApplicationServiceContext(new ServiceState(props), new CommunicationContainerContext(new SystemMonitor(new Hashtable())), new ClusterContext(), new ThreadSystem());
  }

  private static String run(Shell shell, String line) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    shell.execute(line, null, new PrintStream(out, true));
    return out.toString();
  }

  @Test
  void failoverInfoListsTheSerFilesOfEachAliasAndStopUnregistersIt() throws Exception {
    // A relative directory under target is used, so files from earlier runs may still be there;
    // the writes below overwrite the same names.
    File root = new File("target/failover-sessions");
    new File(root, "web").mkdirs();
    new File(root, "shop").mkdirs();
    // Only .ser files inside alias folders show up: notes.txt and the root-level plain.ser are
    // left out. The session ID drops the bracketed prefix and the extension, so
    // "(J2EE4711)ABC123.ser" becomes ABC123.
    Files.write(new File(root, "web/(J2EE4711)ABC123.ser").toPath(), new byte[12]);
    Files.write(new File(root, "web/notes.txt").toPath(), new byte[1]);
    Files.write(new File(root, "shop/S1.ser").toPath(), new byte[345]);
    // This alias name is longer than the 14-character alias column, so it is printed on a line of
    // its own and its session row follows with an empty alias cell.
    new File(root, "customer_portal_app").mkdirs();
    Files.write(new File(root, "customer_portal_app/(J2EE12345)SESS42.ser").toPath(), new byte[7]);
    Files.write(new File(root, "plain.ser").toPath(), new byte[1]);

    FailoverFrame frame = new FailoverFrame();
    frame.start(context("File", root.getPath()));
    Shell shell = new Shell();
    frame.interfaceAvailable("shell", shell);
    String table = run(shell, "failover_info");
    String[] lines = table.split(System.lineSeparator());

    // The third output line is the column header; data rows start at the fifth line and end at the
    // first line that begins with "---".
    assertEquals("  alias name  |             session ID              |  size (b) |   modified    ", lines[2]);
    int rows = 0;
    // Four rows are expected: web, shop, the line with the long alias name, and that alias's
    // session row.
    for (int i = 4; i < lines.length && !lines[i].startsWith("---"); i++) {
      rows++;
      assertTrue(lines[i].startsWith("     web      |                ABC123               |    12     | ")
          || lines[i].startsWith("     shop     |                  S1                 |   345     | ")
          || lines[i].equals("customer_portal_app")
          || lines[i].startsWith("              |                SESS42               |    7      | "), lines[i]);
    }
    assertEquals(4, rows);
    assertTrue(table.contains("customer_portal_app" + System.lineSeparator() + "              |"), table);

    frame.stop();
    assertEquals("Unknown command: failover_info" + System.lineSeparator(), run(shell, "failover_info"));
  }

  @Test
  void theCleanerDeletesOnlyExpiredRowsAndInfoNeedsFileStorage() throws Exception {
    JdbcDataSource dataSource = new JdbcDataSource();
    dataSource.setURL("jdbc:h2:mem:failover;DB_CLOSE_DELAY=-1");
    Properties env = new Properties();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sap.engine.services.jndi.InitialContextFactoryImpl");
    // Binds the H2 data source through the engine's JNDI initial context factory, under the name
    // the frame looks up for database storage.
    new InitialContext(env).rebind("jdbc/notx/SAP/BC_FO", dataSource);

    final TimeoutListener[] registered = new TimeoutListener[1];
    FailoverFrame frame = new FailoverFrame();
    frame.start(context("Database", "target/unused"));
    // The stub keeps the listener instead of scheduling it, so the test can run the cleaner once
    // on demand.
    frame.serviceStarted("timeout", new TimeoutManager() {
      public void registerTimeoutListener(TimeoutListener listener, long delay, long repeatTime) {
        registered[0] = listener;
      }
    });
    // The inserts below rely on the BC_FO table being in place once dbpool is reported as started.
    frame.serviceStarted("dbpool", null);

    Connection connection = dataSource.getConnection();
    // FO_EXPIRATION holds epoch milliseconds: "expired" ends one second ago and "live" one hour
    // from now.
    PreparedStatement insert = connection.prepareStatement("INSERT INTO BC_FO (FO_ID, FO_ALIAS, FO_EXPIRATION) VALUES (?, 'web', ?)");
    insert.setString(1, "expired");
    insert.setLong(2, System.currentTimeMillis() - 1000);
    insert.executeUpdate();
    insert.setString(1, "live");
    insert.setLong(2, System.currentTimeMillis() + 3600000);
    insert.executeUpdate();
    // A single cleaner run must delete the expired row and leave only "live".
    registered[0].timeout();
    ResultSet left = connection.createStatement().executeQuery("SELECT FO_ID FROM BC_FO");
    assertTrue(left.next());
    assertEquals("live", left.getString(1));
    assertTrue(!left.next());
    connection.close();

    Shell shell = new Shell();
    frame.interfaceAvailable("shell", shell);
    // With database storage the command prints only a message saying it is limited to file
    // storage.
    assertTrue(run(shell, "failover_info").contains("This command is only supported for file persistent storage."));
    frame.stop();
  }

  @Test
  void startWithoutAStorageTypeFails() throws Exception {
    try {
      new FailoverFrame().start(context(null, "target/unused"));
      fail("no PersistentStorage property");
    } catch (ServiceException expected) {
      // A missing storage type ends in ServiceException "failover_0211", whose cause is the
      // NullPointerException raised when the property is absent.
      assertEquals("failover_0211", expected.getMessage());
      assertTrue(expected.getCause() instanceof NullPointerException);
    }
  }
}
