package com.sap.engine.services.keystore.impl.security;

import com.sap.engine.lib.security.ProtectedProtectionDomain;

/**
 * The checker's system thread action that moves the rights on an entry to its new alias.
 */
public class RenameEntryPermissions extends PermissionsAction
{
	private String view;
	private String oldAlias;
	private String newAlias;

	public RenameEntryPermissions(String view, String oldAlias, String newAlias, ProtectedProtectionDomain domain)
	{
		super(domain);
		this.view = view;
		this.oldAlias = oldAlias;
		this.newAlias = newAlias;
	}

	void change() throws Exception
	{
		// Users holding the old right get the new one inside revoke; the null user makes grant
		// give it only to the domain.
		revoke("entry/" + view + "/" + oldAlias, "entry/" + view + "/" + newAlias);
		grant(null, "entry/" + view + "/" + newAlias);
	}
}
