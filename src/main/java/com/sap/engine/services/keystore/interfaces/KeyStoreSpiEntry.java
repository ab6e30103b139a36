package com.sap.engine.services.keystore.interfaces;

import java.security.Key;
import java.security.cert.Certificate;

/**
 * An entry of a keystore view: a key with its certificate chain, or a certificate.
 */
public class KeyStoreSpiEntry
{
	private Key key = null;
	private Certificate[] chain = null;
	private Certificate certificate = null;

	public KeyStoreSpiEntry(Key key, Certificate[] chain)
	{
		this.key = key;
		this.chain = chain;
	}

	public KeyStoreSpiEntry(Certificate certificate)
	{
		this.certificate = certificate;
	}

	/**
	 * An entry made with a null key counts as a certificate entry, with a null certificate.
	 */
	public boolean isKeyEntry()
	{
		return key != null;
	}

	public Key getKey()
	{
		return key;
	}

	public Certificate[] getCertificateChain()
	{
		return chain;
	}

	public Certificate getCertificate()
	{
		return certificate;
	}
}
