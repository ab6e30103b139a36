package com.sap.engine.services.keystore.impl.security;

import com.sap.engine.lib.security.ProtectedProtectionDomain;

/**
 * The checker's system thread action that takes away the rights on a removed entry.
 */
public class RemoveEntryPermissions extends PermissionsAction
{
	private String view;
	private String alias;

	public RemoveEntryPermissions(String view, String alias, ProtectedProtectionDomain domain)
	{
		super(domain);
		this.view = view;
		this.alias = alias;
	}

	void change() throws Exception
	{
		// No new name, so holders lose the right on this entry without getting another.
		revoke("entry/" + view + "/" + alias, null);
	}
}
