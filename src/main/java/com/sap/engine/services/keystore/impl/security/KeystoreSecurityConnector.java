/*
 * Maps each keystore operation to the KeystorePermission it needs and passes it to the subclass's
 * check, which throws when the permission is not held. Names follow view/<view>,
 * entry/<view>/<alias> and property/<view>/<key>, so a held name ending in * covers every entry or
 * property of a view. Reading, existence, sizes and property maps need read, listing needs list,
 * and renaming or removing needs remove.
 */
package com.sap.engine.services.keystore.impl.security;

import java.security.KeyStoreException;

/**
 * The checks of the keystore actions: each asks for the KeystorePermission that the action needs;
 * the subclass decides who must hold it.
 */
abstract class KeystoreSecurityConnector
{
	/**
	 * Throws BaseKeystoreException when the permission is not held.
	 */
	abstract void check(KeystorePermission permission) throws KeyStoreException;

	private void checkView(String view, String action) throws KeyStoreException
	{
		check(new KeystorePermission("view/" + view, action));
	}

	private void checkEntry(String view, String alias, String action) throws KeyStoreException
	{
		check(new KeystorePermission("entry/" + view + "/" + alias, action));
	}

	private void checkProperty(String view, String key, String action) throws KeyStoreException
	{
		check(new KeystorePermission("property/" + view + "/" + key, action));
	}

	public void checkPermissions_getView(String view) throws KeyStoreException { checkView(view, "read"); }

	public void checkPermissions_isViewExists(String view) throws KeyStoreException { checkView(view, "read"); }

	public void checkPermissions_IsExistsEntry(String view, String alias) throws KeyStoreException { checkEntry(view, alias, "read"); }

	public void checkPermissions_aliases(String view) throws KeyStoreException { checkView(view, "list"); }

	public void checkPermissions_listEntry(String view, String alias) throws KeyStoreException { checkEntry(view, alias, "list"); }

	/**
	 * Only the old alias is checked, and with remove; the new alias gets no check here.
	 */
	public void checkPermissions_renameEntry(String view, String alias) throws KeyStoreException { checkEntry(view, alias, "remove"); }

	public void checkPermissions_removeEntry(String view, String alias) throws KeyStoreException { checkEntry(view, alias, "remove"); }

	/**
	 * Checked on the view alone, though the manager's findAlias reads every entry of the view.
	 */
	public void checkPermissions_findAlias(String view) throws KeyStoreException { checkView(view, "read"); }

	public void checkPermissions_readEntry(String view, String alias) throws KeyStoreException { checkEntry(view, alias, "read"); }

	public void checkPermissions_size(String view) throws KeyStoreException { checkView(view, "read"); }

	public void checkPermissions_createEntry(String view) throws KeyStoreException { checkView(view, "create"); }

	public void checkPermissions_writeEntry(String view, String alias) throws KeyStoreException { checkEntry(view, alias, "write"); }

	public void checkPermissions_IsKey(String view, String alias) throws KeyStoreException { checkEntry(view, alias, "read"); }

	public void checkPermissions_listView(String view) throws KeyStoreException { checkView(view, "list"); }

	public void checkPermissions_createView() throws KeyStoreException { checkView("*", "create"); }

	public void checkPermissions_removeView(String view) throws KeyStoreException { checkView(view, "remove"); }

	public void checkPermissions_getViewProperties(String view) throws KeyStoreException { checkView(view, "read"); }

	public void checkPermissions_getProperty(String view, String key) throws KeyStoreException { checkProperty(view, key, "read"); }

	public void checkPermissions_removeProperty(String view, String key) throws KeyStoreException { checkProperty(view, key, "remove"); }

	public void checkPermissions_writeProperty(String view, String key) throws KeyStoreException { checkProperty(view, key, "write"); }

	/**
	 * Needs create on the view, not on any property name.
	 */
	public void checkPermissions_createProperty(String view) throws KeyStoreException { checkView(view, "create"); }
}
