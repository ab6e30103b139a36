package com.sap.engine.services.keystore.exceptions;

import java.security.KeyStoreException;

/**
 * A failure or refusal of the keystore service: its message key, the key's arguments and the
 * cause.
 */
public class BaseKeystoreException extends KeyStoreException
{
	private Object[] args;

	public BaseKeystoreException(String key, Object[] args)
	{
		this(key, args, null);
	}

	public BaseKeystoreException(String key, Object[] args, Throwable cause)
	{
		// The key is the exception message; the arguments stay apart and come back only through
		// getArgs.
		super(key, cause);
		this.args = args;
	}

	public Object[] getArgs()
	{
		return args;
	}
}
