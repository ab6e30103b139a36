package com.sap.engine.services.keystore.impl.security;

import com.sap.engine.lib.security.ProtectedProtectionDomain;

/**
 * The checker's system thread action that takes away the rights on a removed view and on everything in it.
 */
public class RemoveViewPermissions extends PermissionsAction
{
	private String view;

	public RemoveViewPermissions(String view, ProtectedProtectionDomain domain)
	{
		super(domain);
		this.view = view;
	}

	void change() throws Exception
	{
		// Users lose only rights equal to these three; their rights on single entries and
		// properties stay.
		revoke("view/" + view, null);
		revoke("entry/" + view + "/*", null);
		revoke("property/" + view + "/*", null);
	}
}
