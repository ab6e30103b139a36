/*
 * With server=false set when the class loads, a session made from a subject is turned into a
 * ticket and back, with no pool, into a session with the same principal and number. Logging out
 * that session is refused with security_1025.
 */
package com.sap.engine.services.security.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import com.sap.engine.lib.security.Principal;
import com.sap.engine.services.security.exceptions.BaseIllegalStateException;

import javax.security.auth.Subject;
import org.junit.jupiter.api.Test;

/** Outside the server: this test class runs in a JVM of its own with server=false. */
class SecuritySessionClientTest {

  static {
    System.setProperty("server", "false");
  }

  @Test
  void aTicketNamesThePrincipalAndLogoutIsRefused() throws Exception {
    SecuritySession session = new SecuritySession(new Principal("alice"), new Subject(), "web");
    SecuritySession fromTicket = (SecuritySession) new CreateSessionAction(TicketGenerator.createTicket(session), "web", null).run();
    assertEquals(new Principal("alice"), fromTicket.getPrincipal());
    assertEquals(session.getSessionNumber(), fromTicket.getSessionNumber());
    try {
      session.logout("web", null);
      fail("outside the server");
    } catch (BaseIllegalStateException expected) {
      assertEquals("security_1025", expected.getMessage());
    }
  }
}
