/*
 * Declares a keystore manager that keeps named views, each a keystore with its own properties:
 * creating and destroying views, reading, writing, renaming and deleting entries by alias, and
 * getting and setting view properties. Every operation except stop names its view and declares
 * KeyStoreException; KeystoreManagerImpl throws it for an unknown view.
 */
package com.sap.engine.services.keystore.impl;

import com.sap.engine.services.keystore.interfaces.KeyStoreSpiEntry;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Properties;

/**
 * The keystore manager: named views, each a keystore with its properties.
 */
public abstract class AbstractKeystoreManager
{
	public abstract void stop();

	public abstract KeyStore getKeystore(String keystore_view_name) throws KeyStoreException;

	public abstract boolean existKeystoreView(String keystore_view_name) throws KeyStoreException;

	public abstract boolean exists(String keystore_view_name, String alias) throws KeyStoreException;

	public abstract String[] aliases(String keystore_view_name) throws KeyStoreException;

	/**
	 * Moves one entry to a new alias in the same view; the implementation reads it, writes it,
	 * then deletes the old alias.
	 */
	public abstract void renameEntry(String keystoreViewAlias, String oldEntryAlias, String newEntryAlias) throws KeyStoreException;

	public abstract void deleteEntry(String keystore_view_name, String alias) throws KeyStoreException;

	/**
	 * Returns the alias of the first stored entry whose key or certificate equals the given
	 * entry's.
	 */
	public abstract String findAlias(String keystore_view_name, KeyStoreSpiEntry entry) throws KeyStoreException;

	public abstract KeyStoreSpiEntry readEntry(String keystore_view_name, String alias) throws KeyStoreException;

	public abstract int size(String keystore_view_name) throws KeyStoreException;

	public abstract void writeEntry(String keystore_view_name, String alias, KeyStoreSpiEntry entry) throws KeyStoreException;

	public abstract boolean isKeyEntry(String keystore_view_name, String alias) throws KeyStoreException;

	public abstract String[] getKeystoreViewNames() throws KeyStoreException;

	/**
	 * Creates the view under this alias with the given properties.
	 */
	public abstract void createKeystoreViewEntry(String keystore_view_alias, Properties properties) throws KeyStoreException;

	public abstract void destroyKeystoreViewEntry(String keystore_view_alias) throws KeyStoreException;

	/**
	 * A copy of the view's properties.
	 */
	public abstract Properties getKeystoreViewProperties(String keystore_view_name) throws KeyStoreException;

	public abstract void removeProperty(String keystore_view, String key) throws KeyStoreException;

	public abstract void setProperty(String keystore_view, String key, String value) throws KeyStoreException;

	public abstract String getProperty(String keystore_view, String key) throws KeyStoreException;
}
