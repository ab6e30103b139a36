package com.sap.engine.services.keystore.impl.security;

import com.sap.engine.lib.security.ProtectedProtectionDomain;

/**
 * The checker's system thread action that the rights on a new view property, for its creator.
 */
public class CreatePropertyPermissions extends PermissionsAction
{
	private String user;
	private String view;
	private String key;

	public CreatePropertyPermissions(String user, String view, String key, ProtectedProtectionDomain domain)
	{
		super(domain);
		this.user = user;
		this.view = view;
		this.key = key;
	}

	void change() throws Exception
	{
		// Gives all actions on this one property key; a null user or domain leaves that side out.
		grant(user, "property/" + view + "/" + key);
	}
}
