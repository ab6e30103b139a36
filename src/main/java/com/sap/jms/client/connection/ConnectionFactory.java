package com.sap.jms.client.connection;

import com.sap.jms.server.JMSServerContainer;

import javax.jms.JMSException;

/**
 * What a client uses to reach the JMS server it is given.
 */
public class ConnectionFactory implements javax.jms.ConnectionFactory {

	private JMSServerContainer server;

	public ConnectionFactory(JMSServerContainer server) {
		this.server = server;
	}

	public javax.jms.Connection createConnection() throws JMSException {
		return new Connection(server);
	}

	/**
	 * The server of this stand-in knows no users.
	 */
	public javax.jms.Connection createConnection(String userName, String password) throws JMSException {
		// The user name and password are ignored; the connection is the same as one made without
		// them.
		return createConnection();
	}
}
