package com.sap.engine.lib.security.CSI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.sap.engine.lib.security.Principal;

import java.io.ByteArrayInputStream;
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

  static final String CERTIFICATE = "-----BEGIN CERTIFICATE-----\n"
      + "MIIBXjCCAQWgAwIBAgIIcpN9S3kO9wEwCgYIKoZIzj0EAwIwIzEQMA4GA1UEChMH\n"
      + "RXhhbXBsZTEPMA0GA1UEAxMGY2FsbGVyMCAXDTI2MTIxMjE0MjIzNVoYDzIxMjYx\n"
      + "MTE4MTQyMjM1WjAjMRAwDgYDVQQKEwdFeGFtcGxlMQ8wDQYDVQQDEwZjYWxsZXIw\n"
      + "WTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAARbKp/TXe5Q/tKGS5+bWEeTkRc4hvI3\n"
      + "/KLIUZde2sI8vlPXJuPXl4qMbbi3EzoiQj2I1388o9xQtL5X0T8NMljBoyEwHzAd\n"
      + "BgNVHQ4EFgQUC1qkyBz2MIOJA13RliXO8O7DAMcwCgYIKoZIzj0EAwIDRwAwRAIg\n"
      + "QWKuvAVChg9EBZcHBqPmRgrDDxOQhqz//6JZtLvcxlQCIHTjtklE7hKcYQvf8Uya\n"
      + "opa4/5NEW+7vor7owrrknQnV\n"
      + "-----END CERTIFICATE-----\n";

  static final Configuration CSI_ONLY = new Configuration() {
    public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
      return new AppConfigurationEntry[] {new AppConfigurationEntry(CSILoginModule.class.getName(),
          AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, new HashMap())};
    }
  };

  private static Subject login(final CSICredential credential) throws LoginException {
    LoginContext context = new LoginContext("csi", new Subject(), new CallbackHandler() {
      public void handle(Callback[] callbacks) throws IOException {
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
    X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(CERTIFICATE.getBytes("US-ASCII")));
    X509Certificate[] chain = new X509Certificate[] {certificate};
    Subject byChain = login(new CSICertificateChain(chain));
    assertTrue(byChain.getPrincipals().contains(new Principal(certificate.getSubjectDN().getName())));
    assertTrue(byChain.getPublicCredentials().contains(chain));

    CSIPrincipalName name = new CSIPrincipalName("alice");
    assertTrue(login(name).getPrincipals().contains(name));

    CSIDistinguishedName dn = new CSIDistinguishedName("bob", new Principal("CN=bob"));
    Subject byDn = login(dn);
    assertTrue(byDn.getPrincipals().contains(new Principal("bob")));
    assertTrue(byDn.getPublicCredentials().contains(dn));
  }

  @Test
  void aFailingHandlerFailsTheLogin() throws Exception {
    CSILoginModule module = new CSILoginModule();
    module.initialize(new Subject(), new CallbackHandler() {
      public void handle(Callback[] callbacks) throws IOException {
        throw new IOException("no credential");
      }
    }, new HashMap(), new HashMap());
    assertFalse(module.login());
    try {
      login(null);
      fail("no module succeeded");
    } catch (LoginException expected) {
      assertEquals(LoginException.class, expected.getClass());
    }
  }
}
