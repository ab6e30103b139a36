package com.sap.jms.client;

/**
 * The JMS client's messages, by key.
 */
public class ClientJMSResourceAccessor {

	/**
	 * The key with its arguments.
	 */
	public static String formatString(String key, Object[] args) {
		StringBuffer result = new StringBuffer(key);
		for (int i = 0; args != null && i < args.length; i++) {
			// Key "k" with args {1, 2} gives "k 1, 2". Null or empty args give the key alone.
			result.append(i == 0 ? " " : ", ").append(args[i]);
		}
		return result.toString();
	}
}
