/*
 * Checks keystore permissions against the calling application's code: it walks the protection
 * domain stack for the first domain flagged as an application domain and asks whether that
 * domain's permissions imply the requested KeystorePermission. One shared instance serves every
 * caller.
 */
package com.sap.engine.services.keystore.impl.security;

import com.sap.engine.lib.security.ProtectedProtectionDomain;
import com.sap.engine.lib.security.domain.ProtectionDomainFactory;
import com.sap.engine.services.keystore.exceptions.BaseKeystoreException;

import java.security.KeyStoreException;
import java.security.ProtectionDomain;

/**
 * The checks against the code permissions of the calling application: its protection domain on
 * the call stack.
 */
public class CodeBasedSecurityConnector extends KeystoreSecurityConnector
{
	private static final CodeBasedSecurityConnector connector = new CodeBasedSecurityConnector();

	public static CodeBasedSecurityConnector getConnector()
	{
		return connector;
	}

	/**
	 * The innermost application domain on the call stack, or null.
	 */
	public static ProtectedProtectionDomain getApplicationDomain()
	{
		ProtectionDomain[] stack = ProtectionDomainFactory.getFactory().getProtectionDomainStack();
		for (int i = 0; i < stack.length; i++)
		{
			// Null slots are skipped; every other slot is cast to ProtectedProtectionDomain.
			if (stack[i] != null && ((ProtectedProtectionDomain)stack[i]).isApplicationDomain)
				return (ProtectedProtectionDomain)stack[i];
		}
		return null;
	}

	void check(KeystorePermission permission) throws KeyStoreException
	{
		ProtectedProtectionDomain domain = getApplicationDomain();
		// No application domain means refusal; rc_013 gets the domain name, which is null then,
		// with the permission name and action.
		if (domain == null || !domain.getPermissions().implies(permission))
			throw new BaseKeystoreException("rc_013", new Object[]{(domain == null) ? null : domain.getName(), permission.getName(), permission.getActions()});
	}
}
