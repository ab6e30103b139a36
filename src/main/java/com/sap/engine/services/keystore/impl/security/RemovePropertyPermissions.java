package com.sap.engine.services.keystore.impl.security;

import com.sap.engine.lib.security.ProtectedProtectionDomain;

/**
 * The checker's system thread action that takes away the rights on a removed view property.
 */
public class RemovePropertyPermissions extends PermissionsAction
{
	private String view;
	private String key;

	public RemovePropertyPermissions(String view, String key, ProtectedProtectionDomain domain)
	{
		super(domain);
		this.view = view;
		this.key = key;
	}

	void change() throws Exception
	{
		// Only the exact right on this key is removed from users; a star right covering the key
		// stays.
		revoke("property/" + view + "/" + key, null);
	}
}
