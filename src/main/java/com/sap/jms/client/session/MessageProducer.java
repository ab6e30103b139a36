/*
 * Stamps headers on each message and passes it to its session's send. The other three send
 * overloads all call the five-argument one, filling any missing destination, delivery mode,
 * priority or time to live from this producer's fields. Message IDs come from one counter shared
 * by every producer.
 */
package com.sap.jms.client.session;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Sends messages through its session, with the message headers it sets.
 */
public class MessageProducer implements javax.jms.MessageProducer {

	private Session session;
	private Destination destination;
	private int deliveryMode = DeliveryMode.PERSISTENT;
	private int priority = 4;
	private long timeToLive = 0;
	private boolean disableMessageID = false;
	private boolean disableMessageTimestamp = false;
	private static long nextMessageId = 0;

	MessageProducer(Session session, Destination destination) {
		this.session = session;
		this.destination = destination;
	}

	public void send(Message message) throws JMSException {
		send(destination, message, deliveryMode, priority, timeToLive);
	}

	public void send(Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
		send(destination, message, deliveryMode, priority, timeToLive);
	}

	public void send(Destination destination, Message message) throws JMSException {
		send(destination, message, deliveryMode, priority, timeToLive);
	}

	public void send(Destination destination, Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
		// One clock reading serves both expiration and timestamp, so they agree.
		long now = System.currentTimeMillis();
		message.setJMSDeliveryMode(deliveryMode);
		message.setJMSPriority(priority);
		// A time to live of 0 means no expiry; otherwise a message sent at 1000 with 5000 to live
		// expires at 6000.
		message.setJMSExpiration(timeToLive == 0 ? 0 : now + timeToLive);
		if (!disableMessageTimestamp) {
			message.setJMSTimestamp(now);
		}
		// With IDs or timestamps disabled, the message keeps whatever values it already had.
		if (!disableMessageID) {
			// Locking the class stops producers on different threads from clashing on the static
			// counter, giving "ID:0", "ID:1" and so on.
			synchronized (MessageProducer.class) {
				message.setJMSMessageID("ID:" + nextMessageId++);
			}
		}
		session.send(destination, message);
	}

	public Destination getDestination() {
		return destination;
	}

	public int getDeliveryMode() {
		return deliveryMode;
	}

	public void setDeliveryMode(int deliveryMode) {
		this.deliveryMode = deliveryMode;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public long getTimeToLive() {
		return timeToLive;
	}

	public void setTimeToLive(long timeToLive) {
		this.timeToLive = timeToLive;
	}

	public boolean getDisableMessageID() {
		return disableMessageID;
	}

	public void setDisableMessageID(boolean value) {
		disableMessageID = value;
	}

	public boolean getDisableMessageTimestamp() {
		return disableMessageTimestamp;
	}

	public void setDisableMessageTimestamp(boolean value) {
		disableMessageTimestamp = value;
	}

	/**
	 * A producer holds nothing of its own, so closing has nothing to release.
	 */
	public void close() {
	}
}
