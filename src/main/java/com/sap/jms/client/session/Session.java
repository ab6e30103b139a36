package com.sap.jms.client.session;

import com.sap.jms.client.connection.Connection;
import com.sap.jms.client.destination.JMSQueue;
import com.sap.jms.client.destination.JMSTopic;
import com.sap.jms.client.message.TextMessage;
import com.sap.jms.server.JMSServerContainer;

import java.io.Serializable;
import java.util.Vector;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

/**
 * A JMS session. A transacted session sends its messages and acknowledges those it received when it
 * commits; a rollback drops what it sent and gives what it received back to the server. As the
 * inner session of a server session it gets messages handed to it (receiveMessage) and runs its
 * listener on them (run); bound to a connection consumer's session, its commit or rollback is also
 * that session's.
 */
public class Session implements javax.jms.Session {

	private Connection connection;
	private boolean transacted;
	private int acknowledgeMode;
	private MessageListener listener = null;
	private Vector consumers = new Vector();
	/**
	 * Messages kept for commit, in the order they were sent.
	 */
	private Vector sent = new Vector();
	/**
	 * Subscription and message pairs taken since the last commit or rollback.
	 */
	private Vector received = new Vector();
	private Vector handedOver = new Vector();
	private Session bound = null;
	private boolean commitPending = false;

	public Session(Connection connection, boolean transacted, int acknowledgeMode) {
		this.connection = connection;
		this.transacted = transacted;
		this.acknowledgeMode = acknowledgeMode;
	}

	Connection getConnection() {
		return connection;
	}

	JMSServerContainer getServer() {
		return connection.getServer();
	}

	public boolean getTransacted() {
		return transacted;
	}

	public int getAcknowledgeMode() {
		// A transacted session reports SESSION_TRANSACTED whatever mode it was given.
		return transacted ? SESSION_TRANSACTED : acknowledgeMode;
	}

	/**
	 * Sends the message, or keeps it for the commit of a transacted session.
	 */
	synchronized void send(Destination destination, Message message) throws JMSException {
		// Set before the message is kept, because commit sends each message to its
		// getJMSDestination().
		message.setJMSDestination(destination);
		if (transacted) {
			sent.add(message);
		} else {
			getServer().send(destination, message);
		}
	}

	/**
	 * A consumer of this session took the message: in a transacted session it waits for the
	 * commit.
	 */
	synchronized void delivered(JMSServerContainer.Subscription subscription, Message message) {
		if (transacted) {
			// The subscription is kept with the message so that rollback requeues it to the right
			// subscription.
			received.add(new Object[] {subscription, message});
			// Makes waitCommit block until the next commit or rollback.
			commitPending = true;
		}
	}

	public synchronized void commit() throws JMSException {
		for (int i = 0; i < sent.size(); i++) {
			Message message = (Message) sent.get(i);
			// Messages go to the server in the order send was called.
			getServer().send(message.getJMSDestination(), message);
		}
		sent.clear();
		received.clear();
		commitPending = false;
		// Wakes threads blocked in waitCommit.
		notifyAll();
		// The bound session commits last, while this session's lock is still held.
		if (bound != null) {
			bound.commit();
		}
	}

	public synchronized void rollback() throws JMSException {
		sent.clear();
		// Messages are marked redelivered and requeued in reverse order of receipt.
		for (int i = received.size() - 1; i >= 0; i--) {
			Object[] entry = (Object[]) received.get(i);
			((Message) entry[1]).setJMSRedelivered(true);
			getServer().requeue((JMSServerContainer.Subscription) entry[0], (Message) entry[1]);
		}
		received.clear();
		commitPending = false;
		notifyAll();
		if (bound != null) {
			bound.rollback();
		}
	}

	/**
	 * Blocks until what this session received is committed or rolled back.
	 */
	public synchronized void waitCommit() throws JMSException {
		while (commitPending) {
			try {
				wait();
			} catch (InterruptedException e) {
				// The interrupt becomes a JMSException, and the interrupt status is not set again.
				throw new JMSException(e.toString());
			}
		}
	}

	/**
	 * Binds this inner session to the session of a connection consumer: this session's commit or
	 * rollback ends that session's too.
	 */
	public synchronized void bindSession(Session consumerSession) {
		bound = consumerSession;
	}

	/**
	 * Hands over a message that the session's listener gets when the session runs.
	 */
	public synchronized void receiveMessage(com.sap.jms.client.message.Message message, long consumerId) {
		// Messages queue in the order they are handed over; run takes them first in, first out.
		handedOver.add(message);
	}

	/**
	 * Runs the session's listener on the messages handed over to it.
	 */
	public void run() {
		while (true) {
			Message message;
			// The lock is held only to take one message, not while the listener runs, so messages
			// can be handed over during delivery. A message handed over after the list empties
			// waits for the next run.
			synchronized (this) {
				if (handedOver.isEmpty()) {
					return;
				}
				message = (Message) handedOver.remove(0);
			}
			// Without a listener, handed-over messages are taken and dropped.
			if (listener != null) {
				listener.onMessage(message);
			}
		}
	}

	public MessageListener getMessageListener() {
		return listener;
	}

	public void setMessageListener(MessageListener listener) {
		this.listener = listener;
	}

	public javax.jms.MessageConsumer createConsumer(Destination destination) throws JMSException {
		return createConsumer(destination, null);
	}

	public javax.jms.MessageConsumer createConsumer(Destination destination, String messageSelector) throws JMSException {
		return createConsumer(destination, messageSelector, false);
	}

	public javax.jms.MessageConsumer createConsumer(Destination destination, String messageSelector, boolean noLocal) throws JMSException {
		MessageConsumer consumer = new MessageConsumer(this, destination, null, messageSelector, noLocal);
		consumers.add(consumer);
		return consumer;
	}

	public TopicSubscriber createDurableSubscriber(Topic topic, String name) throws JMSException {
		return createDurableSubscriber(topic, name, null, false);
	}

	public TopicSubscriber createDurableSubscriber(Topic topic, String name, String messageSelector, boolean noLocal) throws JMSException {
		MessageConsumer consumer = new MessageConsumer(this, topic, name, messageSelector, noLocal);
		consumers.add(consumer);
		return consumer;
	}

	public void unsubscribe(String name) {
		getServer().removeDurable(name);
	}

	public javax.jms.MessageProducer createProducer(Destination destination) {
		return new MessageProducer(this, destination);
	}

	public javax.jms.TextMessage createTextMessage() {
		return new TextMessage(null);
	}

	public javax.jms.TextMessage createTextMessage(String text) {
		return new TextMessage(text);
	}

	public Message createMessage() {
		return new com.sap.jms.client.message.Message();
	}

	public Queue createQueue(String queueName) {
		return new JMSQueue(queueName);
	}

	public Topic createTopic(String topicName) {
		return new JMSTopic(topicName);
	}

	public BytesMessage createBytesMessage() throws JMSException {
		throw new JMSException("Only text messages are supported.");
	}

	public MapMessage createMapMessage() throws JMSException {
		throw new JMSException("Only text messages are supported.");
	}

	public ObjectMessage createObjectMessage() throws JMSException {
		throw new JMSException("Only text messages are supported.");
	}

	public ObjectMessage createObjectMessage(Serializable object) throws JMSException {
		throw new JMSException("Only text messages are supported.");
	}

	public StreamMessage createStreamMessage() throws JMSException {
		throw new JMSException("Only text messages are supported.");
	}

	public QueueBrowser createBrowser(Queue queue) throws JMSException {
		throw new JMSException("Queue browsers are not supported.");
	}

	public QueueBrowser createBrowser(Queue queue, String messageSelector) throws JMSException {
		throw new JMSException("Queue browsers are not supported.");
	}

	public TemporaryQueue createTemporaryQueue() throws JMSException {
		throw new JMSException("Temporary destinations are not supported.");
	}

	public TemporaryTopic createTemporaryTopic() throws JMSException {
		throw new JMSException("Temporary destinations are not supported.");
	}

	/**
	 * Gives what the session received but did not acknowledge back to the server.
	 */
	public void recover() throws JMSException {
		// A session that is not transacted records nothing, so for it this only wakes waiters and
		// passes the rollback to a bound session.
		rollback();
	}

	/**
	 * Closes the consumers; what a transacted session did not commit is rolled back.
	 */
	public void close() throws JMSException {
		// Iterates over a copy, because a consumer's close calls consumerClosed, which removes
		// entries from the vector.
		Object[] open = consumers.toArray();
		for (int i = 0; i < open.length; i++) {
			((MessageConsumer) open[i]).close();
		}
		// The rollback comes after the consumers are closed, and its requeue uses the
		// subscriptions they held.
		if (transacted) {
			rollback();
		}
		connection.sessionClosed(this);
	}

	void consumerClosed(MessageConsumer consumer) {
		consumers.remove(consumer);
	}
}
