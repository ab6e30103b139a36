package com.sap.engine.services.keystore.impl.security;

import com.sap.engine.frame.core.thread.ThreadContext;
import com.sap.engine.interfaces.security.SecurityContextObject;
import com.sap.engine.services.keystore.exceptions.BaseKeystoreException;
import com.sap.engine.services.security.SecurityServerFrame;
import com.sap.engine.services.security.login.SecuritySession;

import java.security.KeyStoreException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The keystore rights of the users, and the checks against those of the current user: the principal
 * of the security session that the current engine thread runs for.
 */
public class UserBasedSecurityConnector extends KeystoreSecurityConnector
{
	private static final UserBasedSecurityConnector connector = new UserBasedSecurityConnector();

	/**
	 * Maps each user name to a Vector of KeystorePermission, each held at most once.
	 */
	private Hashtable rights = new Hashtable();

	public static UserBasedSecurityConnector getConnector()
	{
		return connector;
	}

	/**
	 * The rights that the keystore service's properties give: "user.<name>" lists the user's
	 * permissions, "<name> <action>" separated by ','.
	 */
	public void grantFromProperties(Properties properties)
	{
		for (Enumeration keys = properties.propertyNames(); keys.hasMoreElements();)
		{
			String key = (String)keys.nextElement();
			if (key.startsWith("user."))
			{
				StringTokenizer permissions = new StringTokenizer(properties.getProperty(key), ",");
				while (permissions.hasMoreTokens())
				{
					StringTokenizer parts = new StringTokenizer(permissions.nextToken());
					// An item without an action makes nextToken throw NoSuchElementException;
					// substring(5) drops "user.".
					grant(key.substring(5), new KeystorePermission(parts.nextToken(), parts.nextToken()));
				}
			}
		}
	}

	/**
	 * The principal name of the current thread's security session, or null.
	 */
	public static String getCurrentUser()
	{
		ThreadContext context = (SecurityServerFrame.threadContext == null) ? null : SecurityServerFrame.threadContext.getThreadContext();
		if (context == null)
			return null;
		SecuritySession session = (SecuritySession)((SecurityContextObject)context.getContextObject("security")).getSession();
		return (session == null || session.getPrincipal() == null) ? null : session.getPrincipal().getName();
	}

	synchronized void grant(String user, KeystorePermission permission)
	{
		Vector permissions = (Vector)rights.get(user);
		if (permissions == null)
		{
			permissions = new Vector();
			rights.put(user, permissions);
		}
		if (!permissions.contains(permission))
			permissions.add(permission);
	}

	/**
	 * Takes the permission away from every user, and gives each who held it the renamed one when
	 * renamed is not null.
	 */
	synchronized void revoke(KeystorePermission permission, KeystorePermission renamed)
	{
		for (Enumeration users = rights.keys(); users.hasMoreElements();)
		{
			String user = (String)users.nextElement();
			// Vector.remove uses equals, so only the exact name and action go; star rights
			// covering the permission stay.
			if (((Vector)rights.get(user)).remove(permission) && renamed != null)
				grant(user, renamed);
		}
	}

	synchronized void check(KeystorePermission permission) throws KeyStoreException
	{
		String user = getCurrentUser();
		// With no current user, or none with rights, the loop does not run and the check fails
		// with rc_012.
		Vector permissions = (user == null) ? null : (Vector)rights.get(user);
		for (int i = 0; permissions != null && i < permissions.size(); i++)
		{
			if (((KeystorePermission)permissions.get(i)).implies(permission))
				return;
		}
		throw new BaseKeystoreException("rc_012", new Object[]{user, permission.getName(), permission.getActions()});
	}
}
