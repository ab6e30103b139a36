package com.sap.engine.lib.security.http;

/**
 * Represents a CLIENT_CERT challenge to be sent to a client.
 */
public class ClientCertChallenge implements Challenge {
  private String realm;

  /**
   * Sets the realm of the challenge.
   * @param realm the realm which specifies the protection space.
   */
  public void setRealm(String realm) {
    this.realm = realm;
  }

  /**
   * Returns the realm of the challenge.
   *
   * @return the realm of the challenge.
   */
  public String getRealm() {
    return realm;
  }

  /**
   * Returns the challenge value to be returned to the client.
   *
   * @return the challenge.
   */
  public String toString() {
    StringBuffer toChallenge = new StringBuffer();
    // The realm is written as given between the quotes; a null realm appears as the text null, and
    // the scheme name is fixed.
    toChallenge.append("CLIENT_CERT realm=\"").append(realm).append("\"");

    return toChallenge.toString();
  }

}
