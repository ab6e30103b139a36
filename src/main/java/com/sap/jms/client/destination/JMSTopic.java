/*
 * Names a topic; instances with equal names are equal and hash alike.
 */
package com.sap.jms.client.destination;

import javax.jms.Topic;

/**
 * A topic, by name.
 */
public class JMSTopic implements Topic {

	private String name;

	public JMSTopic(String name) {
		this.name = name;
	}

	public String getTopicName() {
		return name;
	}

	public boolean equals(Object obj) {
		// A JMSQueue with the same name is not equal.
		return (obj instanceof JMSTopic) && name.equals(((JMSTopic) obj).name);
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return "topic " + name;
	}
}
