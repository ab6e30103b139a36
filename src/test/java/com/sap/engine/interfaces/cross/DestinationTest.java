/*
 * Checks how Destination fails over across access points, using a broker that opens a real TCP
 * socket to each point so that only a listening port yields a broker. One test puts a dead point
 * before a live one, checks that the broker is found and then kept, and drains the remaining
 * points until the used-up error. The other test has only dead points and expects one error that
 * lists every failure.
 */
package com.sap.engine.interfaces.cross;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class DestinationTest {

  /** A broker that opens a socket to the access point, as the caller of Destination would. */
  static class SocketBroker implements ObjectBrokerInterface {
    public RemoteBroker getRemoteBroker(String host, int port, Properties props) throws Exception {
      // A refused connection throws here, and Destination sees that as a failed point.
      final Socket socket = new Socket(host, port);
      return new RemoteBroker() {
        public String toString() {
          return "broker at " + socket.getPort();
        }
      };
    }
  }

  /**
   * Binds a free loopback port and closes it at once, giving a port with no listener, so a connect
   * is refused.
   */
  private static int closedPort() throws IOException {
    ServerSocket probe = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
    int port = probe.getLocalPort();
    probe.close();
    return port;
  }

  @Test
  void connectsToTheLivePointAndThenIsUsedUp() throws Exception {
    // A backlog of 5 lets connects succeed without any accept call.
    ServerSocket listener = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
    try {
      ArrayList points = new ArrayList();
      points.add(new AccessPoint("127.0.0.1", closedPort()));
      points.add(new AccessPoint("127.0.0.1", listener.getLocalPort()));
      Destination destination = new Destination(points, new SocketBroker(), new Properties());
      RemoteBroker broker = destination.getRemoteBroker();
      assertEquals("broker at " + listener.getLocalPort(), broker.toString());
      // A second call returns the same broker object instead of building a new one.
      assertSame(broker, destination.getRemoteBroker());
      while (destination.getAvailableAccessPoints().length > 0) {
        try {
          destination.getNextAvailableBroker();
        } catch (DestinationException expectedFailure) {
        }
      }
      try {
        destination.getNextAvailableBroker();
        fail("used up");
      } catch (DestinationException expectedFailure) {
        assertEquals("no more instances availabe", expectedFailure.getMessage());
      }
    } finally {
      listener.close();
    }
  }

  @Test
  void listsEveryFailureWhenAllPointsFail() throws Exception {
    ArrayList points = new ArrayList();
    points.add(new AccessPoint("127.0.0.1", closedPort()));
    points.add(new AccessPoint("127.0.0.1", closedPort()));
    Destination destination = new Destination(points, new SocketBroker(), new Properties());
    try {
      destination.getRemoteBroker();
      fail("no point connects");
    } catch (DestinationException expectedFailure) {
      String message = expectedFailure.getMessage();
      assertTrue(message.startsWith("cannot establish connection with any of the available instances"));
      // One ConnectException per dead point, two in all, must appear in the message.
      assertEquals(2, message.split("ConnectException").length - 1, message);
    }
  }
}
