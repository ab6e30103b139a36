package com.sap.engine.services.keystore.impl.security;

import com.sap.engine.lib.security.ProtectedProtectionDomain;

/**
 * The checker's system thread action that the rights on a new entry, for its creator.
 */
public class CreateEntryPermissions extends PermissionsAction
{
	private String user;
	private String view;
	private String alias;

	public CreateEntryPermissions(String user, String view, String alias, ProtectedProtectionDomain domain)
	{
		super(domain);
		this.user = user;
		this.view = view;
		this.alias = alias;
	}

	void change() throws Exception
	{
		// Gives all actions on exactly this entry; a null user or domain leaves that side out.
		grant(user, "entry/" + view + "/" + alias);
	}
}
