/*
 * Names a queue; instances with equal names are equal and hash alike.
 */
package com.sap.jms.client.destination;

import javax.jms.Queue;

/**
 * A queue, by name.
 */
public class JMSQueue implements Queue {

	private String name;

	public JMSQueue(String name) {
		this.name = name;
	}

	public String getQueueName() {
		return name;
	}

	public boolean equals(Object obj) {
		// A JMSTopic with the same name is not equal.
		return (obj instanceof JMSQueue) && name.equals(((JMSQueue) obj).name);
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return "queue " + name;
	}
}
