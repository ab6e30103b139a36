/*
 * Stand-in for the engine kernel's cluster API (com.sap.engine.frame.cluster.session): opens real
 * server sockets for the node's transports. Each accepts TCP connections on its own thread and,
 * with no protocol behind it here, closes them again.
 */
package com.sap.engine.frame.cluster.session;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class CommunicationSessionContext {

  private Vector sockets = new Vector();
  private Vector acceptors = new Vector();

  /**
   * A listener on one address of this node.
   */
  public void openServerSocket(String host, int port, String transport, int backlog, int type) throws IOException {
    listen(new ServerSocket(port, backlog, InetAddress.getByName(host)));
  }

  /**
   * A listener of a transport supplier on every address of this node.
   */
  public void openServerSocket(int port, String transport) throws IOException {
    listen(new ServerSocket(port));
  }

  /**
   * Returns when the listener has stopped, so that the port refuses connections.
   */
  public synchronized void closeServerSocket(int port) {
    for (int i = sockets.size() - 1; i >= 0; i--) {
      ServerSocket socket = (ServerSocket) sockets.get(i);
      if (socket.getLocalPort() == port) {
        try {
          socket.close();
          ((Thread) acceptors.get(i)).join();
        } catch (Exception e) {
          // already closed
        }
        sockets.remove(i);
        acceptors.remove(i);
      }
    }
  }

  private synchronized void listen(final ServerSocket socket) {
    sockets.add(socket);
    Thread acceptor = new Thread("Listener " + socket.getLocalSocketAddress()) {
      public void run() {
        while (!socket.isClosed()) {
          try {
            Socket connection = socket.accept();
            connection.close();
          } catch (IOException e) {
            // closed
          }
        }
      }
    };
    acceptor.setDaemon(true);
    acceptors.add(acceptor);
    acceptor.start();
  }
}
