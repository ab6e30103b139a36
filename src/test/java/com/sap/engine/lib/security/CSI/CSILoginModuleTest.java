/*
 * Drives CSILoginModule through a standard JAAS LoginContext whose configuration holds only that
 * module, and checks which principals and public credentials end up in the Subject for each
 * credential kind. Each call to login creates a fresh Subject and a handler that places one
 * credential into the first callback, so the module must pass a CSICallback at index 0. A handler
 * failure must come out as a plain LoginException.
 */
package com.sap.engine.lib.security.CSI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.sap.engine.lib.security.Principal;

import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import org.junit.jupiter.api.Test;

class CSILoginModuleTest {

  /**
   * The configuration returns the same REQUIRED entry with no options for any application name, so
   * the name "csi" used below needs no registration anywhere.
   */
  static final Configuration CSI_ONLY = new Configuration() {
    public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
      return new AppConfigurationEntry[] {new AppConfigurationEntry(CSILoginModule.class.getName(),
          AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, new HashMap())};
    }
  };

  private static Subject login(final CSICredential credential) throws LoginException {
    LoginContext context = new LoginContext("csi", new Subject(), new CallbackHandler() {
      public void handle(Callback[] callbacks) throws IOException {
        // Passing a null credential makes the handler throw an IOException, which drives the
        // failure test further down.
        if (credential == null) {
          throw new IOException("no credential");
        }
        ((CSICallback) callbacks[0]).setCSICredential(credential);
      }
    }, CSI_ONLY);
    context.login();
    return context.getSubject();
  }

  @Test
  void eachCredentialKindEndsInTheSubject() throws Exception {
    // The test needs a resource /caller.pem on the test classpath that holds one X.509
    // certificate.
    X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
        .generateCertificate(getClass().getResourceAsStream("/caller.pem"));
    X509Certificate[] chain = new X509Certificate[] {certificate};
    // A certificate chain yields a Principal named after the certificate's subject DN, and the
    // chain array itself is kept as a public credential.
    Subject byChain = login(new CSICertificateChain(chain));
    assertTrue(byChain.getPrincipals().contains(new Principal(certificate.getSubjectDN().getName())));
    assertTrue(byChain.getPublicCredentials().contains(chain));

    CSIPrincipalName name = new CSIPrincipalName("alice");
    // A principal-name credential is added to the principals as the same object.
    assertTrue(login(name).getPrincipals().contains(name));

    // The principal built from a distinguished-name credential is named after its first argument,
    // "bob", not "CN=bob", and the credential itself becomes a public credential.
    CSIDistinguishedName dn = new CSIDistinguishedName("bob", new Principal("CN=bob"));
    Subject byDn = login(dn);
    assertTrue(byDn.getPrincipals().contains(new Principal("bob")));
    assertTrue(byDn.getPublicCredentials().contains(dn));
  }

  @Test
  void aFailingHandlerFailsTheLogin() throws Exception {
    try {
      login(null);
      fail("no module succeeded");
    } catch (LoginException expected) {
      // Comparing the exact class rules out subclasses such as FailedLoginException, so the
      // handler's IOException must be turned into a base LoginException.
      assertEquals(LoginException.class, expected.getClass());
    }
  }
}
