package com.sap.engine.lib.security.http;

import com.sap.engine.lib.security.Base64;

import java.security.MessageDigest;

/**
 * Represents an HTTP Digest challenge sent to the client in the WWW-Authenticate header.
 */
public class DigestChallenge {

  private String realm;
  private String algorithm;
  private String domain;
  /**
   * Defaults to auth until setMessageQOP changes it; toString writes whatever is stored.
   */
  private String qop      = "auth";
  private String nonce;
  private String opaque;
  private boolean stale;
  private String remoteAddr;

  private static final int USE_ONCE           = 1;
  private static final int USE_NEVER_EXPIRES  = Integer.MAX_VALUE;
  private static final int TIMEOUT_INFINITE   = Integer.MAX_VALUE;

  private long  nonceTimeout  = TIMEOUT_INFINITE;
  private int   nonceUses	   = USE_ONCE;

  /**
   * Each instance holds its own digest and reuses it on every toString call, so one instance
   * should not run toString on two threads at once.
   */
  private MessageDigest mDigest = DigestUtil.messageDigest();

  /**
   * Shared by all instances; it is mixed into the hash inside generateNonce but never placed in
   * the nonce itself.
   */
  private static String key = "NONCE_KEY_PLACEHOLDER";

  public String getRemoteAddr() {
	  return remoteAddr;
  }

  public void setRemoteAddr(String address) {
	  remoteAddr = address;
  }

  public void setDigestAlgorithm(String alg) {
	this.algorithm = alg;
	// The digest is rebuilt from DigestUtil without the algorithm name; the name is only kept for
	// getDigestAlgorithm.
	mDigest = DigestUtil.messageDigest();
  }

  /**
   * Returns the digest algorithm name that was set.
   *
   * @return the digest algorithm as a String.
   */
  public String getDigestAlgorithm() {
	return algorithm;
  }

  /**
   * Sets the domain directive.
   *
   * @param domain the list of URIs that lie in the same protection space.
   */
  public void setDomain(String domain) {
	this.domain = domain;
  }

  /**
   * Returns the domain directive.
   *
   * @return the domain directive.
   */
  public String getDomain() {
	return domain;
  }

  /**
   * Sets the quality of protection.
   *
   * @param qop the quality of protection.
   */
  public void setMessageQOP(String qop) {
	this.qop = qop;
  }

  /**
   * Returns the quality of protection.
   *
   * @return the quality of protection field value as a String.
   */
  public String getMessageQOP() {
	return qop;
  }

  /**
   * Sets the nonce value.
   *
   * @param nonce the server's generated nonce.
   */
  public void setNonce(String nonce) {
	this.nonce = nonce;
  }

  /**
   * Returns the nonce value.
   *
   * @return the nonce value as a String.
   */
  public String getNonce() {
	return nonce;
  }

  /**
   * Sets the opaque field.
   *
   * @param opaque the opaque field.
   */
  public void setOpaque(String opaque) {
	this.opaque = opaque;
  }

  /**
   * Returns the opaque field.
   *
   * @return the opaque directive's content.
   */
  public String getOpaque() {
	return opaque;
  }

  /**
   * Sets the stale directive.
   *
   * @param stale the stale flag.
   */
  public void setStale(boolean stale) {
	this.stale = stale;
  }

  /**
   * Returns the stale directive.
   *
   * @return the stale flag.
   */
  public boolean getStale() {
	return stale;
  }

  /**
   * Sets the realm name.
   *
   * @param realm the name of the realm.
   */
  public void setRealm(String realm) {
	this.realm = realm;
  }

  /**
   * Returns the realm name.
   *
   * @return the realm name.
   */
  public String getRealm() {
	return realm;
  }

  /**  
   * Converts this Challenge to its HTTP header representation. The opaque value
   * written is the digest of the nonce.
   *
   * @return the string representation of the Digest Challenge.
   */
  public String toString() {

	// The nonce must be set before toString, since a null nonce throws here; getBytes uses the
	// platform default charset.
	byte[] buffer = mDigest.digest(nonce.getBytes());

	// Only realm, qop, nonce and opaque are written; domain, algorithm and stale are left out of
	// the header.
	String authenticateHeader = "Digest realm=\"" + realm + "\", "
					+ "qop=\"" + qop +
					"\", nonce=\"" + nonce +
					"\", " + "opaque=\"" + DigestUtil.md5Encode(buffer) + "\"";

	return authenticateHeader;
  }

  /**
   * Generates a nonce from the remote address, the current time and the MD5 digest of both with a
   * fixed key, Base64 encoded; the key itself is not in the nonce.
   */
  public static String generateNonce(String remoteAddress) {
    // A null remoteAddress becomes the text null in the nonce; any exception makes the method
    // return null.
    try {
   	  long currentTime = System.currentTimeMillis();
	  String nonceValue = remoteAddress+":"+currentTime;
	  nonceValue = nonceValue+":"+DigestUtil.md5Encode(DigestUtil.messageDigest().digest((nonceValue+":"+key).getBytes()));

	  // getBytes uses the platform default charset, so a non-ASCII address can encode differently
	  // across platforms.
	  return new String(Base64.encode(nonceValue.getBytes()));

    } catch (Exception e) {
       return null;
    }
  }
}
