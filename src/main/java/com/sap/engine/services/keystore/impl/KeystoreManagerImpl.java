/*
 * Implements the keystore manager in memory: each view is an empty PKCS12 keystore in one table
 * and its own Properties in a second, both keyed by view name, and the constructor creates
 * DEFAULT. Entry methods reach the keystore through getKeystore and property methods through
 * viewProperties; both throw KeyStoreException carrying the view name when the view is unknown.
 * Nothing is written to disk, so views and entries last only as long as this object.
 */
package com.sap.engine.services.keystore.impl;

import com.sap.engine.services.keystore.interfaces.KeyStoreSpiEntry;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Keeps each view as a PKCS12 keystore in memory with its properties; the DEFAULT view exists from
 * the start.
 */
public class KeystoreManagerImpl extends AbstractKeystoreManager
{
	/**
	 * writeEntry stores every key with this password and readEntry recovers keys with it, so both
	 * must use the same array.
	 */
	private static final char[] ENTRY_PASSWORD = new char[0];

	/**
	 * A view name is a key here exactly when it is a key in properties, since only
	 * createKeystoreViewEntry and destroyKeystoreViewEntry change these tables, and each changes
	 * both.
	 */
	private Hashtable keystores = new Hashtable();
	private Hashtable properties = new Hashtable();

	public KeystoreManagerImpl() throws KeyStoreException
	{
		createKeystoreViewEntry("DEFAULT", new Properties());
	}

	public void stop()
	{
	}

	public KeyStore getKeystore(String keystore_view_name) throws KeyStoreException
	{
		KeyStore keystore = (KeyStore)keystores.get(keystore_view_name);
		if (keystore == null)
			throw new KeyStoreException(keystore_view_name);
		return keystore;
	}

	public boolean existKeystoreView(String keystore_view_name)
	{
		// Unlike getKeystore, answers false for an unknown view instead of throwing.
		return keystores.containsKey(keystore_view_name);
	}

	public boolean exists(String keystore_view_name, String alias) throws KeyStoreException
	{
		return getKeystore(keystore_view_name).containsAlias(alias);
	}

	public String[] aliases(String keystore_view_name) throws KeyStoreException
	{
		Vector result = new Vector();
		for (Enumeration aliases = getKeystore(keystore_view_name).aliases(); aliases.hasMoreElements();)
			result.add(aliases.nextElement());
		return (String[])result.toArray(new String[result.size()]);
	}

	public void renameEntry(String keystoreViewAlias, String oldEntryAlias, String newEntryAlias) throws KeyStoreException
	{
		// Reading first makes a missing old alias fail before anything is written; the entry is
		// written under the new alias before the old one is deleted.
		KeyStoreSpiEntry entry = readEntry(keystoreViewAlias, oldEntryAlias);
		if (entry == null)
			throw new KeyStoreException(oldEntryAlias);
		writeEntry(keystoreViewAlias, newEntryAlias, entry);
		deleteEntry(keystoreViewAlias, oldEntryAlias);
	}

	public void deleteEntry(String keystore_view_name, String alias) throws KeyStoreException
	{
		getKeystore(keystore_view_name).deleteEntry(alias);
	}

	/**
	 * The alias of an entry with the same certificate, or the same key; null when there is none.
	 */
	public String findAlias(String keystore_view_name, KeyStoreSpiEntry entry) throws KeyStoreException
	{
		String[] aliases = aliases(keystore_view_name);
		for (int i = 0; i < aliases.length; i++)
		{
			KeyStoreSpiEntry other = readEntry(keystore_view_name, aliases[i]);
			// Mixed kinds never match, because the stored entry's key or certificate is then null;
			// the first match in alias order wins.
			if (entry.isKeyEntry() ? entry.getKey().equals(other.getKey()) : entry.getCertificate().equals(other.getCertificate()))
				return aliases[i];
		}
		return null;
	}

	/**
	 * Null when there is no entry of that alias.
	 */
	public KeyStoreSpiEntry readEntry(String keystore_view_name, String alias) throws KeyStoreException
	{
		KeyStore keystore = getKeystore(keystore_view_name);
		try
		{
			if (keystore.isKeyEntry(alias))
				return new KeyStoreSpiEntry(keystore.getKey(alias, ENTRY_PASSWORD), keystore.getCertificateChain(alias));
		}
		catch (Exception e)
		{
			// Failures of getKey, such as a wrong password or a missing algorithm, become
			// KeyStoreException with the alias as message.
			throw new KeyStoreException(alias, e);
		}
		return keystore.isCertificateEntry(alias) ? new KeyStoreSpiEntry(keystore.getCertificate(alias)) : null;
	}

	public int size(String keystore_view_name) throws KeyStoreException
	{
		return getKeystore(keystore_view_name).size();
	}

	public void writeEntry(String keystore_view_name, String alias, KeyStoreSpiEntry entry) throws KeyStoreException
	{
		// An existing alias is overwritten; key entries are stored together with their certificate
		// chain.
		if (entry.isKeyEntry())
			getKeystore(keystore_view_name).setKeyEntry(alias, entry.getKey(), ENTRY_PASSWORD, entry.getCertificateChain());
		else
			getKeystore(keystore_view_name).setCertificateEntry(alias, entry.getCertificate());
	}

	public boolean isKeyEntry(String keystore_view_name, String alias) throws KeyStoreException
	{
		return getKeystore(keystore_view_name).isKeyEntry(alias);
	}

	public String[] getKeystoreViewNames()
	{
		Vector names = new Vector(keystores.keySet());
		return (String[])names.toArray(new String[names.size()]);
	}

	public void createKeystoreViewEntry(String keystore_view_alias, Properties viewProperties) throws KeyStoreException
	{
		KeyStore keystore = KeyStore.getInstance("PKCS12");
		try
		{
			// A KeyStore must be loaded before use; null input initialises it empty.
			keystore.load(null, null);
		}
		catch (Exception e)
		{
			throw new KeyStoreException(keystore_view_alias, e);
		}
		// The caller's Properties are copied, so later changes to them do not reach the view; null
		// gives an empty set.
		Properties copy = new Properties();
		if (viewProperties != null)
			copy.putAll(viewProperties);
		// An existing view name is replaced, dropping its entries and properties.
		keystores.put(keystore_view_alias, keystore);
		properties.put(keystore_view_alias, copy);
	}

	public void destroyKeystoreViewEntry(String keystore_view_alias) throws KeyStoreException
	{
		// Called only for its exception, so an unknown view fails instead of being silently
		// ignored.
		getKeystore(keystore_view_alias);
		keystores.remove(keystore_view_alias);
		properties.remove(keystore_view_alias);
	}

	public Properties getKeystoreViewProperties(String keystore_view_name) throws KeyStoreException
	{
		Properties copy = new Properties();
		copy.putAll(viewProperties(keystore_view_name));
		return copy;
	}

	public void removeProperty(String keystore_view, String key) throws KeyStoreException
	{
		viewProperties(keystore_view).remove(key);
	}

	public void setProperty(String keystore_view, String key, String value) throws KeyStoreException
	{
		viewProperties(keystore_view).setProperty(key, value);
	}

	public String getProperty(String keystore_view, String key) throws KeyStoreException
	{
		return viewProperties(keystore_view).getProperty(key);
	}

	private Properties viewProperties(String keystore_view) throws KeyStoreException
	{
		Properties viewProperties = (Properties)properties.get(keystore_view);
		if (viewProperties == null)
			throw new KeyStoreException(keystore_view);
		return viewProperties;
	}
}
