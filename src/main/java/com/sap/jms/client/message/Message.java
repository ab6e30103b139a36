/*
 * Stores the JMS headers in fields and the properties in a Hashtable keyed by name. Typed property
 * setters store wrapper objects, and typed getters read the stored value back through its text, so
 * a number set as one type can be read as another when its text parses. The base message has no
 * body, so clearBody and acknowledge do nothing, and getSize reports 0 unless a subclass such as
 * TextMessage overrides it.
 */
package com.sap.jms.client.message;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageFormatException;

/**
 * A JMS message: its headers and properties. Its size, for the memory manager, is that of its body.
 */
public class Message implements javax.jms.Message {

	/**
	 * Keyed by property name; Hashtable rejects null keys and null values, so setting a null value
	 * throws NullPointerException.
	 */
	private Hashtable properties = new Hashtable();
	private String messageID = null;
	private long timestamp = 0;
	private String correlationID = null;
	private Destination replyTo = null;
	private Destination destination = null;
	private int deliveryMode = javax.jms.DeliveryMode.PERSISTENT;
	private boolean redelivered = false;
	private String type = null;
	private long expiration = 0;
	/**
	 * Priority 4 and PERSISTENT delivery are the JMS defaults; MessageProducer overwrites them on
	 * each send.
	 */
	private int priority = 4;

	/**
	 * The size of the body in bytes.
	 */
	public int getSize() {
		// No body to count; MessageConsumer compares this with the memory manager's chunk size.
		return 0;
	}

	public String getJMSMessageID() {
		return messageID;
	}

	public void setJMSMessageID(String id) {
		messageID = id;
	}

	public long getJMSTimestamp() {
		return timestamp;
	}

	public void setJMSTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public byte[] getJMSCorrelationIDAsBytes() {
		// Both directions use the platform's default charset, so bytes set and read on the same
		// JVM give back the same bytes.
		return (correlationID == null) ? null : correlationID.getBytes();
	}

	public void setJMSCorrelationIDAsBytes(byte[] correlationID) {
		this.correlationID = new String(correlationID);
	}

	public void setJMSCorrelationID(String correlationID) {
		this.correlationID = correlationID;
	}

	public String getJMSCorrelationID() {
		return correlationID;
	}

	public Destination getJMSReplyTo() {
		return replyTo;
	}

	public void setJMSReplyTo(Destination replyTo) {
		this.replyTo = replyTo;
	}

	public Destination getJMSDestination() {
		return destination;
	}

	public void setJMSDestination(Destination destination) {
		this.destination = destination;
	}

	public int getJMSDeliveryMode() {
		return deliveryMode;
	}

	public void setJMSDeliveryMode(int deliveryMode) {
		this.deliveryMode = deliveryMode;
	}

	public boolean getJMSRedelivered() {
		return redelivered;
	}

	public void setJMSRedelivered(boolean redelivered) {
		this.redelivered = redelivered;
	}

	public String getJMSType() {
		return type;
	}

	public void setJMSType(String type) {
		this.type = type;
	}

	public long getJMSExpiration() {
		return expiration;
	}

	public void setJMSExpiration(long expiration) {
		this.expiration = expiration;
	}

	public int getJMSPriority() {
		return priority;
	}

	public void setJMSPriority(int priority) {
		this.priority = priority;
	}

	public void clearProperties() {
		properties.clear();
	}

	public boolean propertyExists(String name) {
		return properties.containsKey(name);
	}

	public Enumeration getPropertyNames() {
		return properties.keys();
	}

	public Object getObjectProperty(String name) {
		return properties.get(name);
	}

	public void setObjectProperty(String name, Object value) {
		// Replaces any earlier value of the same name, whatever its type.
		properties.put(name, value);
	}

	/**
	 * A property as text: its String value, or the text of another value; null when missing.
	 */
	public String getStringProperty(String name) {
		Object value = properties.get(name);
		return (value == null) ? null : value.toString();
	}

	public void setStringProperty(String name, String value) {
		properties.put(name, value);
	}

	public boolean getBooleanProperty(String name) throws JMSException {
		Object value = properties.get(name);
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		// Any other value is read through its text: "TRUE" or "true" gives true, while Integer 1
		// gives "1" and so false; a missing property throws NumberFormatException.
		return Boolean.valueOf((String) textOf(name, value)).booleanValue();
	}

	public void setBooleanProperty(String name, boolean value) {
		properties.put(name, Boolean.valueOf(value));
	}

	public byte getByteProperty(String name) throws JMSException {
		// Every numeric getter goes through numberText and then parses: an Integer 300 read as a
		// byte throws NumberFormatException, a Float 1.5 read as an int throws too, and a Short 7
		// read as a long gives 7.
		return Byte.parseByte(numberText(name));
	}

	public void setByteProperty(String name, byte value) {
		properties.put(name, new Byte(value));
	}

	public short getShortProperty(String name) throws JMSException {
		return Short.parseShort(numberText(name));
	}

	public void setShortProperty(String name, short value) {
		properties.put(name, new Short(value));
	}

	public int getIntProperty(String name) throws JMSException {
		return Integer.parseInt(numberText(name));
	}

	public void setIntProperty(String name, int value) {
		properties.put(name, new Integer(value));
	}

	public long getLongProperty(String name) throws JMSException {
		return Long.parseLong(numberText(name));
	}

	public void setLongProperty(String name, long value) {
		properties.put(name, new Long(value));
	}

	public float getFloatProperty(String name) throws JMSException {
		return Float.parseFloat(numberText(name));
	}

	public void setFloatProperty(String name, float value) {
		properties.put(name, new Float(value));
	}

	public double getDoubleProperty(String name) throws JMSException {
		return Double.parseDouble(numberText(name));
	}

	public void setDoubleProperty(String name, double value) {
		properties.put(name, new Double(value));
	}

	/**
	 * The text of a number or String property; a boolean cannot be read as a number.
	 */
	private String numberText(String name) throws JMSException {
		Object value = properties.get(name);
		if (value instanceof Boolean) {
			// Reading a Boolean as a number throws MessageFormatException naming the property.
			throw new MessageFormatException(name);
		}
		return (String) textOf(name, value);
	}

	private static Object textOf(String name, Object value) {
		// A missing property throws NumberFormatException, not a JMSException.
		if (value == null) {
			throw new NumberFormatException(name);
		}
		return value.toString();
	}

	/**
	 * Nothing to acknowledge: the session acknowledges what it received.
	 */
	public void acknowledge() {
	}

	/**
	 * No body here; TextMessage overrides this to drop its text.
	 */
	public void clearBody() {
	}
}
