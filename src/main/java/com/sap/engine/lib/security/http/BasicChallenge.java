/*
 * Holds a realm and renders it as a Basic challenge. Realm "Admin" yields BASIC realm="Admin", and
 * an unset realm prints as null.
 */
package com.sap.engine.lib.security.http;

public class BasicChallenge {
  private String realm;

  public void setRealm(String realm) {
    this.realm = realm;
  }

  public String getRealm() {
    return realm;
  }

  public String toString() {
    StringBuffer toChallenge = new StringBuffer();
    toChallenge.append("BASIC realm=\"").append(realm).append("\"");

    return toChallenge.toString();
  }

}
