package com.sap.engine.services.keystore.impl.security;

import com.sap.engine.lib.security.ProtectedProtectionDomain;
import com.sap.engine.lib.security.domain.DenyPermissionAction;
import com.sap.engine.lib.security.domain.GrantPermissionAction;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * An action of the checker's system thread that gives or takes keystore rights: to users through
 * the user connector, to the calling application through its protection domain. It returns null,
 * or the exception that stopped it.
 */
abstract class PermissionsAction implements PrivilegedAction
{
	protected ProtectedProtectionDomain domain;

	PermissionsAction(ProtectedProtectionDomain domain)
	{
		this.domain = domain;
	}

	/**
	 * Exceptions are returned, not thrown, so they come back to the caller as the action's result.
	 */
	public Object run()
	{
		try
		{
			change();
			return null;
		}
		catch (Exception e)
		{
			return e;
		}
	}

	abstract void change() throws Exception;

	/**
	 * Gives the right on that name to the user, when there is one, and to the application domain.
	 */
	void grant(String user, String name) throws Exception
	{
		if (user != null)
			UserBasedSecurityConnector.getConnector().grant(user, new KeystorePermission(name, "*"));
		// The user's grant comes first and stays even when the domain's grant fails; fail rethrows
		// an exception the privileged action returns.
		if (domain != null)
			fail(AccessController.doPrivileged(new GrantPermissionAction(domain.getName(), KeystorePermission.class.getName(), name, new String[]{"*"})));
	}

	/**
	 * Takes the right on that name away from every user, who get it on the new name when there is
	 * one, and from the application domain.
	 */
	void revoke(String name, String newName) throws Exception
	{
		// Users are changed before the domain; if the domain's deny fails, the users' rights stay
		// revoked.
		UserBasedSecurityConnector.getConnector().revoke(new KeystorePermission(name, "*"), (newName == null) ? null : new KeystorePermission(newName, "*"));
		if (domain != null)
			fail(AccessController.doPrivileged(new DenyPermissionAction(domain.getName(), KeystorePermission.class.getName(), name, new String[]{"*"})));
	}

	/**
	 * Anything that is not an Exception, including null, counts as success.
	 */
	private static void fail(Object result) throws Exception
	{
		if (result instanceof Exception)
			throw (Exception)result;
	}
}
