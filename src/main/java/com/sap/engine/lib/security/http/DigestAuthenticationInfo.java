package com.sap.engine.lib.security.http;

import com.sap.engine.lib.security.CookiePrincipal;

/**
 * Holds the values of an HTTP Digest Authentication-Info header.
 */
public class DigestAuthenticationInfo implements AuthenticationInfo {

  /**
   * Held only for callers through the accessors; toString never writes it into the header.
   */
  private CookiePrincipal cookie = null;
  private String nextNonce   = null;
  private String qop         = null;
  private String response    = null;
  private String cnonce      = null;
  private String nc          = null;

  public DigestAuthenticationInfo() {
  }

  /**
   * This constructor leaves the cookie principal null.
   */
  public DigestAuthenticationInfo(String nextNonce, String qop, String response, String cnonce,String nc) {
	this.nextNonce   = nextNonce;
	this.qop         = qop;
	this.response    = response;
	this.cnonce      = cnonce;
	this.nc          = nc;
  }
    	
  /**
   * Sets the next nonce that could be used by the client.
   *
   * @param nextNonce the next nonce.
   */
  public void setNextNonce(String nextNonce) {
	this.nextNonce = nextNonce;
  }

  /**
   * Returns the next nonce field.
   *
   * @return the next nonce field as a String.
   */
  public String getNextNonce() {
	return nextNonce;
  }

  /**
   * Sets the quality of protection.
   *
   * @param qop the quality of protection.
   */
  public void setMessageQOP(String qop) {
	// The stored value is only returned by getMessageQOP and has no effect on the header text.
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
   * Sets the response digest.
   *
   * @param response the response digest.
   */
  public void setResponse(String response) {
	this.response = response;
  }

  /**
   * Returns the response digest.
   *
   * @return the response digest.
   */
  public String getResponse() {
	return response;
  }

  /**
   * Sets the client nonce.
   *
   * @param cnonce the client nonce.
   */
  public void setCNonce(String cnonce) {
	this.cnonce = cnonce;
  }

  /**
   * Returns the client nonce.
   *
   * @return the client's nonce field value.
   */
  public String getCNonce() {
	return cnonce;
  }

  /**
   * Sets the nonce count.
   *
   * @param nc the nonce count.
   */
  public void setNonceCount(String nc) {
	this.nc = nc;
  }

  /**
   * Returns the nonce count.
   * 
   * @return the nonce count.
   */
  public String getNonceCount() {
	return nc;
  }

  /**
   * Sets the cookie principal.
   *
   * @param cookie the cookie principal.
   */
  public void setCookiePrincipal(CookiePrincipal cookie) {
	  this.cookie = cookie;
  }

  /**
   * Returns the cookie principal.
   *
   * @return the cookie principal.
   */
  public CookiePrincipal getCookiePrincipal() {
	  return cookie;
  }

  /**
   * Converts this Authentication Information to its HTTP header representation.
   * The qop is always written as <code>auth</code>.
   *
   * @return the string representation of the Digest Authentication Information.
   */
  public String toString() {
	// Unset fields appear as the text null inside their quotes. Example: nextNonce abc, response
	// r1, cnonce c1 and nc 00000001 give nextnonce="abc", qop="auth", rspauth="r1", cnonce="c1",
	// nc="00000001".
	String header = "nextnonce=\""+nextNonce+"\"";
	header += ", qop=\"auth\", rspauth=\""+response+"\", cnonce=\"" + cnonce + "\", nc=\""+nc+"\"";
	return header;
  }
}
