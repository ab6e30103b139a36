/*
 * Starts the security service once in a server-mode JVM with a user store and a web login stack,
 * then checks the global session pool and related behaviour. The cases cover sessions collected
 * under memory pressure, sessions from subjects and tickets, revocation and rekeying, expiry, a
 * refused period extension on engine threads, and logout grouped by JSESSIONID. Counters come from
 * the aggregated monitor table and are compared as deltas so the checks hold whatever earlier
 * steps counted. The cases run in declared order and share the static thread system and cluster
 * context, through which the last case reads the logout message sent.
 */
package com.sap.engine.services.security.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.engine.frame.ApplicationServiceContext;
import com.sap.engine.frame.cluster.ClusterContext;
import com.sap.engine.frame.container.CommunicationContainerContext;
import com.sap.engine.frame.container.monitor.SystemMonitor;
import com.sap.engine.frame.core.thread.ThreadSystem;
import com.sap.engine.frame.state.ServiceState;
import com.sap.engine.interfaces.security.SessionListener;
import com.sap.engine.lib.security.Principal;
import com.sap.engine.services.security.SecurityServerFrame;
import com.sap.engine.services.security.exceptions.BaseSecurityException;
import com.sap.engine.services.security.login.monitor.MonitorTable;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import javax.security.auth.Subject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** In the server: this test class runs in a JVM of its own with server=true. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SecuritySessionServerTest {

  static ThreadSystem threads = new ThreadSystem();
  static ClusterContext cluster = new ClusterContext();
  /**
   * Its counters are plain fields, read directly before and after each step.
   */
  static MonitorTable counts = MonitorTable.getAggregatedMonitor();

  /**
   * Counts the two callbacks so tests can assert how many times each fired.
   */
  static class Listener implements SessionListener {
    int logouts;
    int removals;
    public void onUserLogOut() {
      logouts++;
    }
    public void onSessionLocallyRemoved() {
      removals++;
    }
  }

  @BeforeAll
  static void startSecurityService() throws Exception {
    System.setProperty("server", "true");
    File users = new File("target/security-users.properties");
    // alice is given admin and staff, which later show up as principals in the subject of a
    // session rebuilt from her ticket.
    Files.write(users.toPath(), "alice=admin,staff\n".getBytes("UTF-8"));
    Properties props = new Properties();
    props.setProperty("UserStoreFile", users.getPath());
    props.setProperty("stack.web", "com.sap.engine.lib.security.CSI.CSILoginModule");
    new SecurityServerFrame().start(new ApplicationServiceContext(new ServiceState(props),
        new CommunicationContainerContext(new SystemMonitor(new Hashtable())), cluster, threads));
  }

  /**
   * Adds a subject with one principal to the global pool under "web"; each add raises
   * successLogonCount by one, so two logins give +2.
   */
  private static SecuritySession login(String name) {
    Subject subject = new Subject();
    subject.getPrincipals().add(new Principal(name));
    return SecurityContext.getPool().add(subject, "web");
  }

  private static List listed() {
    return Arrays.asList(SecurityContext.getPool().listSessions());
  }

  @Test
  @Order(1)
  void collectedSessionsFreeTheirListenersAndCountAsInvalid() throws Exception {
    SecuritySessionPool small = new SecuritySessionPool(1);
    Listener listener = new Listener();
    // Only the first of the two sessions carries a listener, so one removal shows that session was
    // collected.
    small.add(new SubjectWrapper(new Subject()), "web").registerListener(listener);
    small.add(new SubjectWrapper(new Subject()), "web");
    int invalid = counts.invalidSessionCount;
    // A plain GC and a short wait must not collect the session: removals stays 0.
    System.gc();
    Thread.sleep(100);
    assertEquals(0, listener.removals);
    // The soft references go when memory runs short: the test JVM's heap is small.
    try {
      Vector filler = new Vector();
      while (true) {
        // Each array is 1 << 18 = 262144 bytes; filling until OutOfMemoryError forces soft
        // references to be cleared, and filler is unreachable once the catch ends.
        filler.add(new byte[1 << 18]);
      }
    } catch (OutOfMemoryError expected) {
    }
    // Waits up to 100 × 20 ms = 2 s for the removal to be reported, leaving early once it is.
    for (int i = 0; i < 100 && listener.removals == 0; i++) {
      Thread.sleep(20);
    }
    assertEquals(1, listener.removals);
    // The collected session counts as one invalid session and the pool keeps one.
    assertEquals(invalid + 1, counts.invalidSessionCount);
    assertEquals(1, small.size());
  }

  @Test
  @Order(2)
  void sessionsFromSubjectsAndTickets() {
    int logons = counts.successLogonCount;
    SecuritySession alice = login("alice");
    SecuritySession next = login("bob");
    // Session numbers are handed out consecutively, so bob's is alice's plus one.
    assertEquals(alice.getSessionNumber() + 1, next.getSessionNumber());
    assertTrue(listed().contains(alice));
    assertEquals(logons + 2, counts.successLogonCount);

    byte[] ticket = TicketGenerator.createTicket(alice);
    // With the pool given, the rebuilt session carries alice's user-store groups and is then found
    // in the pool by the same ticket.
    SecuritySession fromTicket = (SecuritySession) new CreateSessionAction(ticket, "web", SecurityContext.getPool()).run();
    assertEquals(new Principal("alice"), fromTicket.getPrincipal());
    assertTrue(fromTicket.getSubject().getPrincipals().contains(new Principal("admin")));
    assertSame(fromTicket, SecurityContext.getPool().getSession(ticket));

    byte[] unknown = TicketGenerator.createTicket(next);
    // bob, who is not in the user store, gets ANONYMOUS_SESSION from his ticket; after alice's
    // number is revoked, her ticket also yields it, even without a pool.
    assertSame(SecurityContext.ANONYMOUS_SESSION, new CreateSessionAction(unknown, "web", SecurityContext.getPool()).run());
    SecuritySessionRevocationPool.getInstance().revokeSession(alice.getSessionNumber());
    assertSame(SecurityContext.ANONYMOUS_SESSION, new CreateSessionAction(ticket, "web", null).run());

    byte[] newTicket = TicketGenerator.createTicket(next);
    // The new ticket only serves as a fresh key here; after rekeying the old one finds nothing,
    // the new one finds the same session and it stays valid.
    SecurityContext.getPool().rekeySession(fromTicket, ticket, newTicket);
    assertNull(SecurityContext.getPool().getSession(ticket));
    assertSame(fromTicket, SecurityContext.getPool().getSession(newTicket));
    assertTrue(fromTicket.isValid());
  }

  @Test
  @Order(3)
  void expiredSessionsLeaveThePoolAndCountOneTimeout() throws Exception {
    SecuritySession session = login("carol");
    Listener listener = new Listener();
    session.registerListener(listener);
    int timeouts = counts.tiemoutSessionCount;
    session.setExpirationPeriod(50);
    assertTrue(session.isValid());
    // After 100 ms the 50 ms period has passed; the first isValid removes the session, and the
    // second call does not repeat the removal or recount the timeout.
    Thread.sleep(100);
    assertFalse(session.isValid());
    assertFalse(session.isValid());
    assertEquals(1, listener.removals);
    assertFalse(listed().contains(session));
    assertEquals(timeouts + 1, counts.tiemoutSessionCount);

    // The anonymous session ignores invalidation and expiry: it stays valid with period -1.
    SecurityContext.ANONYMOUS_SESSION.setValid(false);
    SecurityContext.ANONYMOUS_SESSION.setExpirationPeriod(1);
    SecurityContext.ANONYMOUS_SESSION.expire();
    assertTrue(SecurityContext.ANONYMOUS_SESSION.isValid());
    assertEquals(-1, SecurityContext.ANONYMOUS_SESSION.getExpirationPeriod());
  }

  @Test
  @Order(4)
  void extendingThePeriodIsRefusedOnEngineThreads() {
    final SecuritySession session = login("dave");
    final Object[] refused = new Object[1];
    threads.execute(new Runnable() {
      public void run() {
        try {
          // Extending the period from an engine thread is refused with security_1024; the
          // assertion relies on the runnable having finished when execute returns.
          session.setExpirationPeriod(session.getExpirationPeriod() + 1000);
        } catch (BaseSecurityException e) {
          refused[0] = e.getMessage();
        }
      }
    });
    assertEquals("security_1024", refused[0]);
  }

  @Test
  @Order(5)
  void logoutRemovesTheSessionsOfItsJSESSIONID() throws Exception {
    final SecuritySession single = login("erin");
    final SecuritySession first = login("frank");
    final SecuritySession second = login("frank");
    final SecuritySession other = login("grace");
    final SecuritySession sibling = login("grace");
    Listener listener = new Listener();
    single.registerListener(listener);
    // frank's two sessions share a JSESSIONID marked true and grace's share one marked false;
    // erin's session has no logout parameters.
    first.setLogoutParameters("xxDBglobalEnd", true);
    second.setLogoutParameters("xxDBglobalEnd", true);
    other.setLogoutParameters("J2", false);
    sibling.setLogoutParameters("J2", false);
    int logoffs = counts.logoffSessionCount;
    final Exception[] failure = new Exception[1];
    threads.execute(new Runnable() {
      public void run() {
        try {
          single.logout("web", null);
          first.logout("web", null);
          other.logout("web", null);
        } catch (Exception e) {
          failure[0] = e;
        }
      }
    });
    assertNull(failure[0]);
    assertEquals(1, listener.logouts);
    // Logging out one of frank's sessions removes both, while logging out one of grace's leaves
    // the other; with erin's this makes four logoffs.
    assertFalse(listed().contains(single) || listed().contains(first) || listed().contains(second) || listed().contains(other));
    assertTrue(listed().contains(sibling));
    assertFalse(second.isValid());
    assertEquals(logoffs + 4, counts.logoffSessionCount);
    // The last cluster message carries the JSESSIONID of the true-marked pair as its fourth
    // element.
    Object[] sent = (Object[]) cluster.getMessageContext().getSentMessages().lastElement();
    assertEquals("xxDBglobalEnd", new String((byte[]) sent[3]));

    // "xxDBglobalEnd" is shortened to "...obal..." for logging, while "EndDB" is returned
    // unchanged.
    assertEquals("...obal...", SecuritySession.getJSESSIONIDLogPart("xxDBglobalEnd"));
    assertEquals("EndDB", SecuritySession.getJSESSIONIDLogPart("EndDB"));
  }
}
