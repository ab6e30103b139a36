/*
 * Plays both sides of message-driven delivery: Pool stands in for the container's server session
 * pool, and main drives a single connection. A queue consumer backed by three pooled sessions
 * receives ten messages. Each session runs its listener on its own thread, commits and returns to
 * the free list, where getServerSession waits for it. A durable topic consumer is closed and
 * reopened under the same subscription name around a publish. A final loop creates queue consumers
 * until one is refused, then reports the count.
 */
package example;

import com.sap.jms.client.connection.ConnectionFactory;
import com.sap.jms.client.memory.MemoryManager;
import com.sap.jms.server.JMSServerContainer;

import java.util.Vector;

import javax.jms.Connection;
import javax.jms.ConnectionConsumer;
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

/**
 * Message-driven delivery as an EJB container would use it: a pool of three server sessions on a
 * queue gets ten messages; a durable subscription gets what is published while its connection
 * consumer is closed; the memory manager refuses consumers past its size.
 */
public class JmsDelivery {

  /** The container's part: server sessions wrapping client sessions with an MDB listener. */
  public static class Pool implements ServerSessionPool {
    /**
     * Holds idle server sessions; getServerSession takes from the front and release appends, both
     * under the pool's lock.
     */
    private Vector free = new Vector();
    private int size;

    Pool(Connection connection, int size, final String name) throws JMSException {
      this.size = size;
      for (int i = 0; i < size; i++) {
        // Each session is transacted, so its messages count only after the commit in start.
        final Session session = connection.createSession(true, 0);
        final String sessionName = name + "-" + i;
        session.setMessageListener(new MessageListener() {
          public void onMessage(Message message) {
            try {
              System.out.println(sessionName + " handled " + ((TextMessage) message).getText());
            } catch (JMSException e) {
              e.printStackTrace();
            }
          }
        });
        // Each server session wraps one session created above; start is expected to be called only
        // after getServerSession handed it out.
        free.add(new ServerSession() {
          public Session getSession() {
            return session;
          }

          public void start() {
            final ServerSession self = this;
            new Thread() {
              public void run() {
                session.run();
                try {
                  session.commit();
                } catch (JMSException e) {
                  e.printStackTrace();
                }
                // The session goes back to the pool only after run and commit, so at most size
                // messages are in progress at once.
                release(self);
              }
            }.start();
          }
        });
      }
    }

    public Integer getParallelConsumers() {
      return new Integer(size);
    }

    public synchronized ServerSession getServerSession() throws JMSException {
      // Loops rather than waiting once, because notifyAll wakes every waiter and another one may
      // take the freed session first.
      while (free.isEmpty()) {
        try {
          wait();
        } catch (InterruptedException e) {
          // An interrupt is reported as a JMSException, since this method may only throw that
          // type.
          throw new JMSException(e.toString());
        }
      }
      return (ServerSession) free.remove(0);
    }

    synchronized void release(ServerSession session) {
      free.add(session);
      // Wakes all threads blocked in getServerSession.
      notifyAll();
    }
  }

  public static void main(String[] args) throws Exception {
    JMSServerContainer server = new JMSServerContainer();
    Connection connection = new ConnectionFactory(server).createConnection();
    Session sender = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    Queue orders = sender.createQueue("orders");
    // The last argument lets each server session take at most one message per start.
    ConnectionConsumer onQueue = connection.createConnectionConsumer(orders, null, new Pool(connection, 3, "mdb"), 1);
    // Starting the connection after the consumer exists lets the consumer receive from the first
    // message on.
    connection.start();
    MessageProducer producer = sender.createProducer(orders);
    for (int i = 1; i <= 10; i++) {
      producer.send(sender.createTextMessage("order " + i));
    }
    // The fixed sleeps give the pool threads time to print before the consumer closes; they are
    // not a completion check.
    Thread.sleep(1000);
    onQueue.close();

    Topic news = sender.createTopic("news");
    MessageProducer publisher = sender.createProducer(news);
    ConnectionConsumer durable = connection.createDurableConnectionConsumer(news, "archive", null, new Pool(connection, 1, "archive"), 1);
    publisher.send(sender.createTextMessage("news 1"));
    Thread.sleep(500);
    durable.close();
    publisher.send(sender.createTextMessage("news 2, published while the subscriber is away"));
    System.out.println("archive subscriber closed; news 2 published");
    // Reopening with the same name archive resumes the same durable subscription, which is where
    // news 2 is expected to arrive.
    durable = connection.createDurableConnectionConsumer(news, "archive", null, new Pool(connection, 1, "archive"), 1);
    Thread.sleep(500);
    durable.close();

    int consumers = 0;
    try {
      while (true) {
        sender.createConsumer(orders);
        consumers++;
      }
    } catch (JMSException e) {
      // The count holds the consumers that succeeded, so the refused one is consumers + 1.
      System.out.println("memory manager (chunk " + MemoryManager.getMemoryManager().getChunkSize() + " bytes) refused consumer "
          + (consumers + 1) + ": " + e.getMessage());
    }
    connection.close();
  }
}
