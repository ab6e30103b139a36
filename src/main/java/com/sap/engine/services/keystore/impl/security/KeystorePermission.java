package com.sap.engine.services.keystore.impl.security;

import com.sap.engine.lib.security.EnginePermission;

import java.security.Permission;

/**
 * A right on the keystore: the name is "view/<view>", "entry/<view>/<alias>" or
 * "property/<view>/<key>", where a trailing "*" stands for every name that starts with what comes
 * before it; the action is "read", "list", "create", "write", "remove" or "*" for all of them.
 */
public class KeystorePermission extends EnginePermission
{
	private String action;

	public KeystorePermission(String name, String action)
	{
		super(name);
		this.action = action;
	}

	public boolean implies(Permission permission)
	{
		if (!(permission instanceof KeystorePermission))
			return false;
		String name = getName();
		boolean names = name.endsWith("*") ? permission.getName().startsWith(name.substring(0, name.length() - 1)) : name.equals(permission.getName());
		// Actions match exactly unless this one is "*"; a request for "*" is implied only by "*".
		return names && (action.equals("*") || action.equals(permission.getActions()));
	}

	public boolean equals(Object obj)
	{
		return (obj instanceof KeystorePermission) && getName().equals(((KeystorePermission)obj).getName()) && action.equals(((KeystorePermission)obj).action);
	}

	public int hashCode()
	{
		return getName().hashCode() ^ action.hashCode();
	}

	public String getActions()
	{
		return action;
	}
}
