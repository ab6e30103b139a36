/*
 * Tests connection consumers against an in-process JMSServerContainer. The test's pool lends
 * server sessions whose client sessions add "index:text" to the shared handled list. Each
 * ServerSession.start runs its session, commits when the session is transacted, and puts itself
 * back in the pool. The tests cover selector routing across two consumers on one queue and a pool
 * that first refuses a session. They also cover a durable subscription that is closed and
 * reopened, and a consumer created without a pool.
 */
package com.sap.jms.client.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.sap.jms.server.JMSServerContainer;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.ServerSession;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import org.junit.jupiter.api.Test;

class ConnectionConsumerTest {

  /**
   * Listener threads add to this list while the test thread reads it. JUnit 5 creates a new test
   * instance for each method, so every test starts with an empty list and its own server.
   */
  final List handled = Collections.synchronizedList(new Vector());
  final JMSServerContainer server = new JMSServerContainer();

  /** The container's part: server sessions over client sessions whose listener records what it gets. */
  class Pool implements ServerSessionPool {
    /**
     * Server sessions not lent out at the moment. getServerSession takes the first one, and
     * release appends it again.
     */
    final Vector free = new Vector();

    Pool(javax.jms.Connection connection, int size, boolean transacted) throws JMSException {
      for (int i = 0; i < size; i++) {
        final Session session = connection.createSession(transacted, Session.AUTO_ACKNOWLEDGE);
        // A final copy of the loop counter for the listener, so entries read like "1:m3" for the
        // second session.
        final int index = i;
        session.setMessageListener(new MessageListener() {
          public void onMessage(Message message) {
            try {
              handled.add(index + ":" + ((TextMessage) message).getText());
            } catch (JMSException e) {
              handled.add(e);
            }
          }
        });
        free.add(new ServerSession() {
          public Session getSession() {
            return session;
          }
          public void start() throws JMSException {
            // Session.run hands the messages that the connection consumer loaded into this session
            // to its listener.
            session.run();
            if (session.getTransacted()) {
              session.commit();
            }
            // The session goes back into free only after its work is done and committed, so the
            // next getServerSession can lend it again.
            release(this);
          }
        });
      }
    }

    public synchronized ServerSession getServerSession() throws JMSException {
      return (ServerSession) free.remove(0);
    }

    synchronized void release(ServerSession session) {
      free.add(session);
    }
  }

  /**
   * Also offers getParallelConsumers. The first test expects the connection consumer to open one
   * consumer per free session for such a pool, as against one consumer for a plain Pool.
   */
  class ParallelPool extends Pool {
    ParallelPool(javax.jms.Connection connection, int size, boolean transacted) throws JMSException {
      super(connection, size, transacted);
    }
    public Integer getParallelConsumers() {
      return new Integer(free.size());
    }
  }

  /**
   * Polls every 20 ms, for up to 2 s, until count entries have arrived. It then waits 50 ms more
   * so that any extra, unexpected delivery still shows up in the size assertions.
   */
  private void waitFor(int count) throws InterruptedException {
    for (int i = 0; i < 100 && handled.size() < count; i++) {
      Thread.sleep(20);
    }
    Thread.sleep(50);
  }

  @Test
  void queueMessagesReachTheServerSessionsThroughTheSelector() throws Exception {
    Connection connection = (Connection) new ConnectionFactory(server).createConnection();
    Session sender = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    Queue queue = sender.createQueue("orders");
    // A transacted pool of 3 for messages with kind 'a'. ParallelPool reports 3 free sessions,
    // which gives 3 consumers.
    ConnectionConsumer consumer = (ConnectionConsumer) connection.createConnectionConsumer(queue, "kind = 'a'", new ParallelPool(connection, 3, true), 1);
    assertEquals(3, consumer.consumers.size());
    // A second consumer on the same queue, for kind 'b', using a plain pool of 2. It gets a single
    // consumer.
    ConnectionConsumer plain = (ConnectionConsumer) connection.createConnectionConsumer(queue, "kind = 'b'", new Pool(connection, 2, false), 1);
    assertEquals(1, plain.consumers.size());
    connection.start();
    MessageProducer producer = sender.createProducer(queue);
    for (int i = 0; i < 10; i++) {
      TextMessage message = sender.createTextMessage("m" + i);
      // Messages m0 to m7 are kind "a"; m8 and m9 are kind "b".
      message.setStringProperty("kind", i < 8 ? "a" : "b");
      producer.send(message);
    }
    waitFor(10);
    assertEquals(10, handled.size(), handled.toString());
    int fromA = 0;
    for (int i = 0; i < handled.size(); i++) {
      String entry = (String) handled.get(i);
      // The number after the 'm' is the message index; for example "2:m7" gives 7. The index
      // before the colon holds no 'm'.
      if (Integer.parseInt(entry.substring(entry.indexOf('m') + 1)) < 8) {
        fromA++;
      }
    }
    assertEquals(8, fromA);
    consumer.close();
    // Closing must empty both the consumer list and the session list.
    assertEquals(0, consumer.consumers.size() + consumer.sessions.size());
    plain.close();
  }

  @Test
  void aMessageWhoseServerSessionCannotBeHadComesAgain() throws Exception {
    Connection connection = (Connection) new ConnectionFactory(server).createConnection();
    Session sender = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    Queue queue = sender.createQueue("retried");
    // A pool of one session whose first getServerSession throws "busy". The message must still
    // arrive exactly once, through session 0, once the pool lends a session.
    connection.createConnectionConsumer(queue, null, new Pool(connection, 1, true) {
      boolean refused;
      public synchronized ServerSession getServerSession() throws JMSException {
        if (!refused) {
          refused = true;
          throw new JMSException("busy");
        }
        return super.getServerSession();
      }
    }, 1);
    connection.start();
    sender.createProducer(queue).send(sender.createTextMessage("m"));
    waitFor(1);
    assertEquals("[0:m]", handled.toString());
    connection.close();
  }

  @Test
  void aDurableSubscriptionKeepsWhatIsPublishedWhileItIsClosed() throws Exception {
    Connection connection = (Connection) new ConnectionFactory(server).createConnection();
    connection.start();
    Session sender = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    Topic topic = sender.createTopic("news");
    MessageProducer publisher = sender.createProducer(topic);
    // Even with a ParallelPool of 2, a durable subscription gets only one consumer.
    ConnectionConsumer durable = (ConnectionConsumer) connection.createDurableConnectionConsumer(topic, "archive", null, new ParallelPool(connection, 2, true), 1);
    assertEquals(1, durable.consumers.size());
    publisher.send(sender.createTextMessage("first"));
    waitFor(1);
    durable.close();
    publisher.send(sender.createTextMessage("second"));
    Thread.sleep(100);
    assertEquals(1, handled.size());
    // Reopening under the same name "archive" delivers the message kept while it was closed.
    durable = (ConnectionConsumer) connection.createDurableConnectionConsumer(topic, "archive", null, new Pool(connection, 1, false), 1);
    waitFor(2);
    assertEquals("[0:first, 0:second]", handled.toString());
    durable.close();

    try {
      // With no pool the call fails, and the exception message is the key JMS1044.
      connection.createConnectionConsumer(topic, null, null, 1);
      fail("no pool");
    } catch (JMSException expected) {
      assertEquals("JMS1044", expected.getMessage());
    }
  }
}
