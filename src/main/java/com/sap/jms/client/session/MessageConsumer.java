package com.sap.jms.client.session;

import com.sap.engine.frame.core.thread.ThreadSystem;
import com.sap.jms.client.memory.MemoryManager;
import com.sap.jms.server.JMSServerContainer;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

/**
 * A consumer of a queue, or a subscriber of a topic (durable when it has a name). It books a chunk
 * with the memory manager while it is open, and a message larger than the chunk while that message
 * is delivered. With a listener it delivers on a thread of its own (the host's, in the engine)
 * while the connection is started.
 */
public class MessageConsumer implements QueueReceiver, TopicSubscriber {

	private static final long POLL = 100;
	private static long nextId = 0;

	private Session session;
	private Destination destination;
	private String messageSelector;
	private boolean noLocal;
	private long id;
	private JMSServerContainer.Subscription subscription;
	private MessageListener listener = null;
	private volatile boolean open = true;

	MessageConsumer(Session session, Destination destination, String durableName, String messageSelector, boolean noLocal) throws JMSException {
		// Booked before anything else; close unregisters it.
		MemoryManager.getMemoryManager().registerNewConsumer();
		synchronized (MessageConsumer.class) {
			// All consumers share one counter. The lock keeps each id unique, and the id keys this
			// consumer's big-message memory.
			id = nextId++;
		}
		this.session = session;
		this.destination = destination;
		this.messageSelector = messageSelector;
		this.noLocal = noLocal;
		this.subscription = session.getServer().subscribe(destination, durableName, messageSelector);
	}

	public Queue getQueue() {
		return (Queue) destination;
	}

	public Topic getTopic() {
		return (Topic) destination;
	}

	public boolean getNoLocal() {
		return noLocal;
	}

	public String getMessageSelector() {
		return messageSelector;
	}

	public MessageListener getMessageListener() {
		return listener;
	}

	public void setMessageListener(MessageListener messageListener) {
		// Only the first listener that is not null starts a delivery thread. Later calls swap the
		// listener that the running loop reads.
		boolean first = (listener == null);
		listener = messageListener;
		if (first && messageListener != null) {
			Runnable delivery = new Runnable() {
				public void run() {
					deliver();
				}
			};
			ThreadSystem threads = session.getConnection().getThreadSystem();
			if (threads != null) {
				// In the engine this is the host's thread. On a client it is a daemon thread, so
				// it does not keep the JVM alive.
				threads.startThread(delivery, true);
			} else {
				Thread thread = new Thread(delivery, "JMS consumer " + id);
				thread.setDaemon(true);
				thread.start();
			}
		}
	}

	private void deliver() {
		// The loop ends on close, on an interrupted wait or on a JMSException. Polling in steps of
		// POLL ms lets it notice close.
		while (open && session.getConnection().waitStarted()) {
			try {
				Message message = take(POLL);
				if (message != null) {
					listener.onMessage(message);
					// Memory booked for a big message is released only after the listener returns.
					delivered(message);
				}
			} catch (JMSException e) {
				return;
			}
		}
	}

	/**
	 * A message from the server, booked with the memory manager when it is larger than the chunk.
	 */
	private Message take(long timeout) throws JMSException {
		Message message = session.getServer().receive(subscription, timeout);
		if (message == null) {
			return null;
		}
		int size = ((com.sap.jms.client.message.Message) message).getSize();
		// Only messages larger than the chunk are booked. With a chunk of 1000, a 1500-byte
		// message books 1500 under this consumer's id.
		if (size > MemoryManager.getMemoryManager().getChunkSize()) {
			try {
				MemoryManager.getMemoryManager().allocateMemoryForBigMessage(id, size);
			} catch (JMSException e) {
				// When booking fails, the message goes back to the server before the exception is
				// thrown, so it is not dropped.
				session.getServer().requeue(subscription, message);
				throw e;
			}
		}
		// Recorded with the session only after booking succeeds, so a failed booking leaves
		// nothing for commit or rollback.
		session.delivered(subscription, message);
		return message;
	}

	/**
	 * The delivery of the message has ended.
	 */
	private void delivered(Message message) {
		// Called for every message, whether booked or not.
		MemoryManager.getMemoryManager().deallocateMemoryForBigMessage(id);
	}

	public Message receive() throws JMSException {
		Message message = null;
		// Polls in steps of POLL ms until a message arrives. Returns null once the consumer is
		// closed.
		while (open && message == null) {
			message = receive(POLL);
		}
		return message;
	}

	public Message receive(long timeout) throws JMSException {
		Message message = take(timeout);
		if (message != null) {
			delivered(message);
		}
		return message;
	}

	public Message receiveNoWait() throws JMSException {
		return receive(0);
	}

	public void close() {
		// A second close does nothing. open is volatile so that the delivery thread sees the
		// change.
		if (open) {
			open = false;
			session.getServer().unsubscribe(subscription);
			MemoryManager.getMemoryManager().unregisterConsumer();
			session.consumerClosed(this);
		}
	}
}
