package example;

import com.sap.engine.frame.core.thread.ThreadContext;
import com.sap.engine.interfaces.security.SecurityContextObject;
import com.sap.engine.services.security.SecurityServerFrame;
import com.sap.engine.services.security.login.CreateSessionAction;
import com.sap.engine.services.security.login.SecurityContext;
import com.sap.engine.services.security.login.SecuritySession;
import com.sap.engine.services.security.login.TicketGenerator;
import com.sap.engine.services.security.login.monitor.MonitorTable;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The host's part for security sessions: starts the security service through the kernel (it writes
 * kernel.properties and users.properties in the working directory) with a user file and a stack
 * "web" of the CSI login module; logs users in on engine threads, makes a session from a ticket,
 * logs one out, and logs out globally by JSESSIONID, printing the sessions and the counts.
 */
public class SecuritySessions {

  /**
   * Written by the Runnable in login(), since an anonymous class cannot assign the caller's local;
   * a login that throws leaves the previous value here.
   */
  private static SecuritySession session;

  public static void main(String[] args) throws Exception {
    System.setProperty("server", "true");
    FileWriter users = new FileWriter("users.properties");
    users.write("alice=admin,staff\n");
    users.close();
    EngineHost.start("services=security\n"
        + "security.frame=com.sap.engine.services.security.SecurityServerFrame\n"
        + "security.UserStoreFile=users.properties\n"
        + "security.stack.web=com.sap.engine.lib.security.CSI.CSILoginModule\n"
        + "security.SessionExpirationPeriod=600000\n");
    // There is no time limit: if the security context never appears, this loop never ends.
    while (SecurityServerFrame.getSecurityContext() == null) {
      Thread.sleep(50);
    }

    SecuritySession alice = login("alice");
    print("alice logged in");
    // run() is called on this thread, not on an engine thread; the session is made from alice's
    // ticket for the "web" stack.
    SecuritySession fromTicket = (SecuritySession) new CreateSessionAction(TicketGenerator.createTicket(alice), "web", SecurityContext.getPool()).run();
    System.out.println("from alice's ticket: " + fromTicket + " with " + new ArrayList(fromTicket.getSubject().getPrincipals()));
    logout(alice);
    logout(fromTicket);
    print("alice's sessions logged out");

    SecuritySession bob1 = login("bob");
    SecuritySession bob2 = login("bob");
    SecuritySession carol = login("carol");
    // Both of bob's sessions get the same JSESSIONID string, so logging out bob1 below is meant to
    // end bob2 as well.
    bob1.setLogoutParameters("(1234)ABCDB1234567890End", true);
    bob2.setLogoutParameters("(1234)ABCDB1234567890End", true);
    print("bob twice and carol logged in, bob's sessions under one JSESSIONID");
    logout(bob1);
    print("bob logged out globally");

    EngineHost.stop();
  }

  /** Logs the user in through the "web" stack on an engine thread; the thread then runs for the new session. */
  private static SecuritySession login(final String user) throws Exception {
    // The Runnable only hands its result back through the static field.
    SecurityServerFrame.threadContext.execute(new Runnable() {
      public void run() {
        try {
          EngineHost.login(user);
          ThreadContext thread = SecurityServerFrame.threadContext.getThreadContext();
          session = (SecuritySession) ((SecurityContextObject) thread.getContextObject("security")).getSession();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    // If the login threw, this is the session of an earlier login, or null when there was none.
    return session;
  }

  private static void logout(final SecuritySession toLogout) {
    SecurityServerFrame.threadContext.execute(new Runnable() {
      public void run() {
        try {
          toLogout.logout("web", null);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  private static void print(String step) {
    MonitorTable counts = MonitorTable.getAggregatedMonitor();
    System.out.println(step + ":\n  sessions " + Arrays.asList(SecurityContext.getPool().listSessions())
        + "\n  logged on " + counts.successLogonCount + ", total " + counts.totalSessionCount + ", logged off "
        + counts.logoffSessionCount + ", invalid " + counts.invalidSessionCount + ", timed out " + counts.tiemoutSessionCount);
  }
}
