/*
 * Authenticates a caller from a CSI credential. login asks the callback handler for one
 * CSICallback and keeps its credential, then commit adds principals and credentials for it to the
 * subject given to initialize. initialize must run first, and login must run before commit,
 * because commit reads the credential that login stored.
 */
package com.sap.engine.lib.security.CSI;

import com.sap.engine.lib.security.Principal;

import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * Login module that obtains a CSI credential through a <code>CSICallback</code> and adds
 * the matching principal and credentials to the subject on commit.
 * <br>
 * Handles <code>CSICertificateChain</code>, <code>CSIPrincipalName</code> and
 * <code>CSIDistinguishedName</code> credentials.
 */
public class CSILoginModule implements LoginModule {
  private Subject              subject         = null;
  private CallbackHandler      callbackHandler = null;
  /**
   * Set by login and read by commit; it stays null when the handler supplies none, and abort and
   * logout leave it untouched.
   */
  private CSICredential        credential      = null;

  public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedMap, Map options) {
    this.callbackHandler = callbackHandler;
    this.subject         = subject;
  }

  public boolean login() throws LoginException {
    try {
      CSICallback callback = new CSICallback();
      callbackHandler.handle(new Callback[]{callback});
      credential = callback.getCSICredential();
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public boolean commit() throws LoginException {
    if (credential instanceof CSICertificateChain) {
      X509Certificate certs[] = ((CSICertificateChain)credential).getCertificateChain();
      // The caller name is the subject DN of the first certificate; a null or empty chain ends
      // commit with a runtime exception, since this branch catches nothing.
      String caller = certs[0].getSubjectDN().getName();
      subject.getPrincipals().add(new Principal(caller));
      subject.getPublicCredentials().add(certs);
    } else if (credential instanceof CSIPrincipalName) {
      ((Set) subject.getPrincipals()).add(credential);
    } else if (credential instanceof CSIDistinguishedName) {
      try {
    	String caller = ((CSIDistinguishedName) credential).getCommonName();
        subject.getPrincipals().add(new Principal(caller));
    	subject.getPublicCredentials().add(credential);
      } catch (Exception e) {
        return false;
      }
    }
    // A null or unrecognised credential adds nothing but still reports success.
    return true;
  }

  public boolean abort() throws LoginException {
    return true;
  }

  public boolean logout() throws LoginException {
    return true;
  }

}
