package com.sap.engine.services.keystore.impl.security;

import com.sap.engine.lib.security.ProtectedProtectionDomain;

/**
 * The checker's system thread action that the rights on a new view and on everything in it, for its creator.
 */
public class CreateViewPermissions extends PermissionsAction
{
	private String user;
	private String view;

	public CreateViewPermissions(String user, String view, ProtectedProtectionDomain domain)
	{
		super(domain);
		this.user = user;
		this.view = view;
	}

	void change() throws Exception
	{
		// The star names cover every entry and property of the view, including ones created later.
		grant(user, "view/" + view);
		grant(user, "entry/" + view + "/*");
		grant(user, "property/" + view + "/*");
	}
}
