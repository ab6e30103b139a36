/*
 * Holds one trace location for the keystore service, created when the class loads, and forwards
 * debug checks and throwable traces to it.
 */
package com.sap.engine.services.keystore.exceptions;

import com.sap.tc.logging.Location;

/**
 * The keystore service's trace location.
 */
public class KeystoreResourceAccessor
{
	public static final Location location = Location.getLocation("com.sap.engine.services.keystore");

	public static boolean beDebug()
	{
		return location.beDebug();
	}

	public static void traceThrowable(int severity, String message, Throwable t)
	{
		location.traceThrowableT(severity, message, t);
	}
}
