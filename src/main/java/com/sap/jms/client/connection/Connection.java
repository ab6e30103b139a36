/*
 * Holds the sessions made on it and a started flag that gates delivery. Consumers' delivery loops
 * call waitStarted, which blocks until start sets the flag and wakes them; stop only clears the
 * flag, so loops block at their next check. close stops the connection first, then closes each
 * session, and each closing session reports back through sessionClosed.
 */
package com.sap.jms.client.connection;

import com.sap.engine.frame.core.thread.ThreadSystem;
import com.sap.jms.client.session.Session;
import com.sap.jms.server.JMSServerContainer;
import com.sap.jms.server.ServerComponentAccessor;

import java.util.Vector;

import javax.jms.ConnectionMetaData;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.ServerSessionPool;
import javax.jms.Topic;

/**
 * A connection to the JMS server. Its consumers deliver to their listeners while it is started.
 */
public class Connection implements javax.jms.Connection {

	private JMSServerContainer server;
	private String clientID = null;
	private ExceptionListener exceptionListener = null;
	private boolean started = false;
	/**
	 * Sessions created here and not yet closed; each one removes itself through sessionClosed.
	 */
	private Vector sessions = new Vector();

	Connection(JMSServerContainer server) {
		this.server = server;
	}

	public JMSServerContainer getServer() {
		return server;
	}

	/**
	 * The host's thread system when the connection is made in the engine; null on a client.
	 */
	public ThreadSystem getThreadSystem() {
		// With no container set this returns null, and MessageConsumer then starts its own daemon
		// thread instead.
		JMSServerContainer inEngine = (JMSServerContainer) ServerComponentAccessor.container;
		return (inEngine == null) ? null : inEngine.getFrame().getEnvironment().getThreadSystem();
	}

	public javax.jms.Session createSession(boolean transacted, int acknowledgeMode) throws JMSException {
		Session session = new Session(this, transacted, acknowledgeMode);
		sessions.add(session);
		return session;
	}

	public javax.jms.ConnectionConsumer createConnectionConsumer(Destination destination, String messageSelector, ServerSessionPool pool, int maxMessages) throws JMSException {
		return new ConnectionConsumer(destination, messageSelector, pool, this, maxMessages);
	}

	public javax.jms.ConnectionConsumer createDurableConnectionConsumer(Topic topic, String subscriptionName, String messageSelector, ServerSessionPool pool, int maxMessages) throws JMSException {
		return new ConnectionConsumer(topic, subscriptionName, messageSelector, pool, this, maxMessages);
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public ConnectionMetaData getMetaData() throws JMSException {
		// Every call fails, whatever the connection's state.
		throw new JMSException("No metadata.");
	}

	public ExceptionListener getExceptionListener() {
		return exceptionListener;
	}

	public void setExceptionListener(ExceptionListener listener) {
		exceptionListener = listener;
	}

	public synchronized void start() {
		started = true;
		// Wakes every thread blocked in waitStarted.
		notifyAll();
	}

	public synchronized void stop() {
		started = false;
	}

	/**
	 * Blocks while the connection is stopped; false when the wait is interrupted.
	 */
	public synchronized boolean waitStarted() {
		while (!started) {
			try {
				wait();
			} catch (InterruptedException e) {
				// An interrupt ends the wait with false, which ends a consumer's delivery loop.
				return false;
			}
		}
		return true;
	}

	public void close() throws JMSException {
		stop();
		// Closes a copy of the list, since each Session.close removes itself from sessions through
		// sessionClosed while this loop runs.
		Object[] open = sessions.toArray();
		for (int i = 0; i < open.length; i++) {
			((Session) open[i]).close();
		}
		sessions.clear();
	}

	public void sessionClosed(Session session) {
		sessions.remove(session);
	}
}
