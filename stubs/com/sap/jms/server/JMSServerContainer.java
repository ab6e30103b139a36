/*
 * Stand-in for the JMS server (com.sap.jms.server), as a small in-VM message server. A queue gives
 * each message to one consumer; a topic gives it to every subscription, and a durable subscription
 * keeps what is published while its subscriber is away. A subscription may have a message
 * selector in its plainest form: a property compared with = to a literal ('text' or a number),
 * comparisons joined by AND.
 */
package com.sap.jms.server;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.Topic;

public class JMSServerContainer {

  /** What a consumer receives from: a queue with a selector, or a topic subscription's messages. */
  public static class Subscription {
    final String queue;
    final String selector;
    final Vector messages;
    boolean active = true;

    Subscription(String queue, String selector, Vector messages) {
      this.queue = queue;
      this.selector = selector;
      this.messages = messages;
    }
  }

  private JMSServerFrame frame;
  private Hashtable queues = new Hashtable();
  private Hashtable topics = new Hashtable();
  private Hashtable durables = new Hashtable();

  /** A server outside the engine. */
  public JMSServerContainer() {
    this(null);
  }

  JMSServerContainer(JMSServerFrame frame) {
    this.frame = frame;
  }

  /** The service frame in the engine; null outside it. */
  public JMSServerFrame getFrame() {
    return frame;
  }

  private Vector queue(String name) {
    Vector messages = (Vector) queues.get(name);
    if (messages == null) {
      messages = new Vector();
      queues.put(name, messages);
    }
    return messages;
  }

  /**
   * A subscription for the destination; a durable name on a topic gives the subscription of that
   * name, created when missing.
   */
  public synchronized Subscription subscribe(Destination destination, String durableName, String selector) throws JMSException {
    if (destination instanceof Queue) {
      String name = ((Queue) destination).getQueueName();
      return new Subscription(name, selector, queue(name));
    }
    String topic = ((Topic) destination).getTopicName();
    Subscription subscription = (durableName == null) ? null : (Subscription) durables.get(durableName);
    if (subscription == null) {
      subscription = new Subscription(null, selector, new Vector());
      Vector subscriptions = (Vector) topics.get(topic);
      if (subscriptions == null) {
        subscriptions = new Vector();
        topics.put(topic, subscriptions);
      }
      subscriptions.add(subscription);
      if (durableName != null) {
        durables.put(durableName, subscription);
      }
    }
    subscription.active = true;
    return subscription;
  }

  /**
   * The consumer is gone: a durable subscription keeps collecting, any other topic subscription
   * ends.
   */
  public synchronized void unsubscribe(Subscription subscription) {
    subscription.active = false;
    if (subscription.queue == null && !durables.containsValue(subscription)) {
      removeFromTopics(subscription);
    }
    notifyAll();
  }

  /** Ends the durable subscription of that name. */
  public synchronized void removeDurable(String durableName) {
    Subscription subscription = (Subscription) durables.remove(durableName);
    if (subscription != null) {
      removeFromTopics(subscription);
    }
  }

  private void removeFromTopics(Subscription subscription) {
    for (Enumeration all = topics.elements(); all.hasMoreElements();) {
      ((Vector) all.nextElement()).remove(subscription);
    }
  }

  public synchronized void send(Destination destination, Message message) throws JMSException {
    if (destination instanceof Queue) {
      queue(((Queue) destination).getQueueName()).add(message);
    } else {
      Vector subscriptions = (Vector) topics.get(((Topic) destination).getTopicName());
      for (int i = 0; subscriptions != null && i < subscriptions.size(); i++) {
        ((Subscription) subscriptions.get(i)).messages.add(message);
      }
    }
    notifyAll();
  }

  /** Puts a message that was not acknowledged back in front of the subscription's messages. */
  public synchronized void requeue(Subscription subscription, Message message) {
    subscription.messages.add(0, message);
    notifyAll();
  }

  /**
   * The first message of the subscription that its selector takes, removed; null when none comes
   * within the timeout (0: return at once) or the consumer is gone.
   */
  public synchronized Message receive(Subscription subscription, long timeout) throws JMSException {
    long end = System.currentTimeMillis() + timeout;
    while (subscription.active) {
      for (int i = 0; i < subscription.messages.size(); i++) {
        Message message = (Message) subscription.messages.get(i);
        if (matches(subscription.selector, message)) {
          subscription.messages.remove(i);
          return message;
        }
      }
      long left = end - System.currentTimeMillis();
      if (left <= 0) {
        return null;
      }
      try {
        wait(left);
      } catch (InterruptedException e) {
        return null;
      }
    }
    return null;
  }

  private static boolean matches(String selector, Message message) throws JMSException {
    if (selector == null || selector.trim().length() == 0) {
      return true;
    }
    String rest = selector;
    while (rest != null) {
      // This splits at every " AND ", even one inside a quoted literal, which a JMS selector
      // parser would not do.
      int and = rest.toUpperCase().indexOf(" AND ");
      String comparison = (and == -1) ? rest : rest.substring(0, and);
      rest = (and == -1) ? null : rest.substring(and + 5);
      int equals = comparison.indexOf('=');
      String property = comparison.substring(0, equals).trim();
      String literal = comparison.substring(equals + 1).trim();
      Object value = message.getObjectProperty(property);
      if (literal.startsWith("'")) {
        // Only the outer quotes are stripped. A JMS selector writes a quote inside a literal as
        // two quotes, and these stay doubled here.
        if (!literal.substring(1, literal.length() - 1).equals(value)) {
          return false;
        }
      } else if (!(value instanceof Number) || Double.parseDouble(literal) != ((Number) value).doubleValue()) {
        return false;
      }
    }
    return true;
  }
}
