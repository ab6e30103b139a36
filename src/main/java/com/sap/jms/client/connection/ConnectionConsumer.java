package com.sap.jms.client.connection;

import com.sap.engine.frame.core.thread.ThreadSystem;
import com.sap.engine.lib.logging.LoggingHelper;
import com.sap.jms.client.ClientJMSResourceAccessor;
import com.sap.jms.client.session.MessageConsumer;
import com.sap.jms.client.session.Session;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.ServerSession;
import javax.jms.ServerSessionPool;
import javax.jms.Topic;

/**
 * The Class ConnectionConsumer is used to deliver JMS messages to MDBs. The
 * message containers (used for the concurrent processing of jms messages in the
 * MDB) are acquired from the javax.jms.ServerSessionPool
 * 
 */
public class ConnectionConsumer implements javax.jms.ConnectionConsumer {


	private static final Location tracer = Location
			.getLocation("com.sap.jms.client.connection.ConnectionConsumer");
	private static final Category logger = Category.getCategory("/Applications/JMS");

	ServerSessionPool pool;

	Connection connection;

	private final static int DEFAULT_VALUE_PARALLEL_CONSUMERS = 1;

	boolean running = true;

	ThreadSystem threadSystem = null;

	List consumers = new ArrayList();

	List sessions = new ArrayList();

	/**
	 * Instantiates a new connection consumer.
	 * @param pool
	 *            A pool of container instances, which process JMS requests
	 * @param connection
	 *            A connection, from where messages should be received
	 * @param maxMessages
	 *            The maximum number of JMS messages, delivered to a session at
	 *            the same time
	 * @throws JMSException
	 */
	private ConnectionConsumer(ServerSessionPool pool, Connection connection,
			int maxMessages) throws JMSException {
		if (pool == null) {
			throw new JMSException(
					ClientJMSResourceAccessor
							.formatString(
									"JMS1044",
									null));
		}
		this.pool = pool;
		this.connection = connection;
		this.threadSystem = connection.getThreadSystem();
	}

	/**
	 * Instantiates a new connection consumer.
	 * @param destination
	 *            The topic from which messages should be received
	 * @param subscription
	 *            Subscription, used to create serve message consumer
	 * @param messageSelector
	 *            MEssage selector, used in message consumer
	 * @param pool
	 *            A pool of container instances, which process JMS requests
	 * @param connection
	 *            A connection, from where messages should be received
	 * @param maxMessages
	 *            The maximum number of JMS messages, delivered to a session at
	 *            the same time
	 * @throws JMSException
	 */
	public ConnectionConsumer(Destination destination, String subscription, String messageSelector,
			ServerSessionPool pool, Connection connection, int maxMessages)
			throws JMSException {
		// The durable subscription constructor always creates exactly one session and one
		// consumer, whatever the pool reports, so delivery for a subscription is never parallel.
		this(pool, connection, maxMessages);
		// the non-volatile subscriber is always with only one consumer and
		// no parallel processing
	
		Session session = (Session) connection.createSession(true, Session.SESSION_TRANSACTED);
		sessions.add(session);
		try {
			MessageConsumer consumer = (MessageConsumer) session.createDurableSubscriber((Topic) destination, subscription, messageSelector, false);
			consumer.setMessageListener(new ConsumerListener(session));
			consumers.add(consumer);
		} catch (JMSException e) {
			// The session is closed, as no one else holds this consumer.
			close();
			throw e;
		}
	}

	/**
	 * Instantiates a new connection consumer.
	 * @param destination
	 *            The destination from which messages should be received
	 * @param messageSelector
	 *            The message selector
	 * @param pool
	 *            A pool of container instances, which process JMS requests
	 * @param connection
	 *            A connection, from where messages should be received
	 * @param maxMessages
	 *            The maximum number of JMS messages, delivered to a session at
	 *            the same time
	 * @throws JMSException
	 */
	public ConnectionConsumer(Destination destination, String messageSelector,
			ServerSessionPool pool, Connection connection, int maxMessages)
			throws JMSException {
		this(pool, connection, maxMessages);
		int consumerNumber;
		// Only queue destinations read the parallel consumer count from the pool. Every other
		// destination gets a single consumer, because each consumer on a topic would receive its
		// own copy of every message.
		if (destination instanceof Queue) {
			consumerNumber = getParallelConsumerNumber(pool);
		} else {
			consumerNumber = DEFAULT_VALUE_PARALLEL_CONSUMERS;
		}
		logger.infoT(
				tracer, 
				"ConnectionConsumer", 
				"The number of created connection consumers will be {0}", 
				new Object[] { new Integer(consumerNumber) }
		);

		// Exceeding this limit only logs a warning. The requested number of consumers is still
		// created.
		final int MAX_RECOMMENDED = 30;
		if (consumerNumber > MAX_RECOMMENDED) {
			logger.warningT(tracer, "ConnectionConsumer", "The number of created connection consumers is {0}, " +
					"while {1} is the maximum recommended value, please check " +
					"the ejb deployment descriptors", 
				new Object[] { new Integer(consumerNumber), new Integer(MAX_RECOMMENDED)} );
		}
	
	
		// create a new consumer for each parallel consumer
		try {
			for (int i =0; i < consumerNumber; i++) {
				// Each parallel consumer owns a separate transacted session, and its listener commits
				// and waits on that session. Sharing a session would serialize the consumers.
				Session session = (Session) connection.createSession(true, Session.SESSION_TRANSACTED);
				sessions.add(session);
				MessageConsumer consumer = (MessageConsumer) session.createConsumer(destination, messageSelector);
				consumer.setMessageListener(new ConsumerListener(i,session));
				consumers.add(consumer);
			}		
		} catch (JMSException e) {
			// The sessions created so far are closed, as no one else holds this consumer.
			close();
			throw e;
		}
	}

	/** Looks up the parallelConsumers stored inside the ServerSessionPool */
	private int getParallelConsumerNumber(ServerSessionPool pool) {
		int result = DEFAULT_VALUE_PARALLEL_CONSUMERS;
		try {
			// The count is read by reflection because ServerSessionPool declares no such method.
			// Only methods declared directly on the pool's concrete class are searched, so an
			// inherited getParallelConsumers is not found.
			Method[] methods = pool.getClass().getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				Method method = methods[i];
				if (!"getParallelConsumers".equals(method.getName()) ||	method.getParameterTypes().length != 0) {
					continue;
				}

				Object invoked = method.invoke(pool);
				// A non-Integer result, zero or a negative value leaves the default of 1. If
				// several matching methods existed, the last positive one would win.
				if (invoked instanceof Integer && ((Integer) invoked).intValue() > 0) {
					result = ((Integer) invoked).intValue();
				}
			}
		} catch (Exception e) {
			logger.warningT(
				tracer, 
				"getParallelConsumerNumber", 
				"Failed to take the parallel-consumers value from the ejb deployment descriptor. " +
				"The default value will be used. Please see the warning in the JMS service trace file"
			);
			tracer.traceThrowableT(
				Severity.WARNING, 
				"The default value for parallel-consumers will be taken, since while retrieving the value, the following exception occurred ", 
				e
			);
		}
		return result;
	}

	/**
	 * Closes the connection and the session instances, used by the connection
	 * consumer
	 */
	public void close() throws JMSException {

		// Consumers are closed before their sessions, so no listener is still attached when its
		// session closes. An exception from any close stops the loop and leaves the lists
		// uncleared.
		Iterator iter = consumers.iterator();
		while (iter.hasNext()) {
			MessageConsumer element = (MessageConsumer) iter.next();
			element.close();
		}
		consumers.clear();

		Iterator iter1 = sessions.iterator();
		while (iter1.hasNext()) {
			Session element = (Session) iter1.next();
			element.close();
		}
		sessions.clear();
	}

	/**
	 * Gets the server session pool.
	 * @return the server session pool
	 */
	public ServerSessionPool getServerSessionPool() throws JMSException {
		return pool;
	}

	/**
	 * The Class ConsumerListener implements the message listener used to
	 * deliver the messages
	 * 
	 */
	private class ConsumerListener implements MessageListener {

		ServerSession serverSession = null;

		Session session = null;

		int debugConsumerIndex; 

		/**
		 * Creates a listener for the given session
		 * 
		 * @param debugIndex
		 *            The index of the consumer, used in trace messages
		 * @param session
		 *            The session of the consumer
		 */
		ConsumerListener(int debugIndex, Session session) {
			this.debugConsumerIndex = debugIndex; 
			this.session = session;
		}

		ConsumerListener(Session session){
			this(0,session);
		}

		public void onMessage(Message message) {
			try {
				if (tracer.beDebug()) {
					tracer.debugT(
						"New message {0} has been received for the {1}-th consumer : {2}", 
						new Object[] {message, new Integer(this.debugConsumerIndex), this}
					);
				}
				// The listener field serverSession is overwritten on every message, so it holds
				// only the latest pooled session.
				serverSession = pool.getServerSession();
				com.sap.jms.client.session.Session innerSession = (com.sap.jms.client.session.Session)
				serverSession.getSession();
				// For a transacted inner session, the consumer's session is bound to it, so the
				// commit is left to the inner session's processing. Otherwise the consumer's
				// session commits right after handing the message over.
				if (innerSession.getTransacted()) {
					innerSession.bindSession(this.session);
					innerSession.receiveMessage((com.sap.jms.client.message.Message)message, 0);	
					if( tracer.beDebug()) {
						tracer.debugT(
							"message has been supplied to the transacted innerSession {0}", 
							new Object[] {innerSession}
						);
					}
				} else {
					innerSession.receiveMessage((com.sap.jms.client.message.Message)message, 0);
					if (tracer.beDebug()) {
						tracer.debugT(
							"message has been supplied to the non-transacted innerSession {0}", 
							new Object[] {innerSession}
						);
					}
					this.session.commit();
				}

				serverSession.start();
				// This blocks the listener until the consumer session's commit happens, so each
				// consumer has at most one message in flight.
				this.session.waitCommit();	

				if (tracer.beDebug()) { 
					tracer.debugT("Processing of message has finished in consumer with id {0}, another one can be received", 
						new Object[] {new Integer(this.debugConsumerIndex)});
				}
			} catch (JMSException e) {
				logger.errorT(
					tracer, 
					"onMessage", 
					"Failed to deliver JMS message! See JMS service traces for more details!"
				);
				LoggingHelper.traceThrowable(Severity.WARNING, tracer, "onMessage", e);
				// The message goes back to the destination, to be delivered again.
				try {
					this.session.rollback();
				} catch (JMSException re) {
					LoggingHelper.traceThrowable(Severity.WARNING, tracer, "onMessage", re);
				}
			}
		}

	}

}
