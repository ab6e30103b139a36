/*
 * Adds a String body to Message; its size is the body's UTF-8 byte count.
 */
package com.sap.jms.client.message;

import java.io.UnsupportedEncodingException;

/**
 * A message with a text body.
 */
public class TextMessage extends Message implements javax.jms.TextMessage {

	private String text = null;

	public TextMessage(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void clearBody() {
		// After this, getSize returns 0.
		text = null;
	}

	/**
	 * The text's size in UTF-8.
	 */
	public int getSize() {
		try {
			// A null body counts 0; "héllo" counts 6, because é takes two bytes.
			return (text == null) ? 0 : text.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			return text.length();
		}
	}

	public String toString() {
		return "TextMessage(" + text + ")";
	}
}
