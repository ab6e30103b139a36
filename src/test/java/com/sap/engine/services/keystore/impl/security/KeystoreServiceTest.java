/*
 * Starts the security and keystore services once in a server-mode JVM, then drives the keystore
 * service as different users from code defined in different protection domains, checking which
 * calls pass and which are refused with which key. Every check goes through as(), which stores the
 * keystore work in the shared static call, logs the user in on an engine thread and runs either
 * that work directly or an AppCall copy defined in a chosen domain, which reads call back. Because
 * call is a single static field, checks must run one after another, never overlapping. The test
 * also asserts that the shop domain gains read permission on entries written from it and loses it
 * when they are renamed or their view is destroyed.
 */
package com.sap.engine.services.keystore.impl.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.engine.frame.ApplicationServiceContext;
import com.sap.engine.frame.cluster.ClusterContext;
import com.sap.engine.frame.container.CommunicationContainerContext;
import com.sap.engine.frame.container.monitor.SystemMonitor;
import com.sap.engine.frame.core.thread.ThreadSystem;
import com.sap.engine.frame.state.ServiceState;
import com.sap.engine.lib.security.CSI.CSICallback;
import com.sap.engine.lib.security.CSI.CSIPrincipalName;
import com.sap.engine.lib.security.ProtectedProtectionDomain;
import com.sap.engine.lib.security.domain.ProtectionDomainFactory;
import com.sap.engine.services.keystore.exceptions.BaseKeystoreException;
import com.sap.engine.services.keystore.interfaces.KeyStoreSpiEntry;
import com.sap.engine.services.keystore.server.KeyStoreServiceFrame;
import com.sap.engine.services.security.SecurityServerFrame;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.security.Policy;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.security.ProtectionDomain;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** In the server: this test class runs in a JVM of its own. */
public class KeystoreServiceTest {

  /**
   * Each check passes its keystore work as an anonymous class that may throw; the work runs where
   * AppCall or as() invokes it.
   */
  public interface Call {
    Object run() throws Exception;
  }

  /** Public, as AppCall reads it from another class loader. */
  public static Call call;
  /**
   * The same thread system is given to both service contexts and used by as(), so checks run on
   * threads of the system the services were started with.
   */
  static ThreadSystem threads = new ThreadSystem();
  /**
   * The keystore service's registered interface; every check calls the service through it.
   */
  static SecurityRestrictionsChecker keystore;
  /**
   * Kept so the test can ask, after writes, renames and deletes, whether this domain implies entry
   * read permissions.
   */
  static ProtectedProtectionDomain shop;
  /**
   * AppCall instances defined in the app/shop, app/other and services/p4/p4.jar domains; running
   * one puts that domain's frame on the stack.
   */
  static PrivilegedExceptionAction fromShop;
  static PrivilegedExceptionAction fromOtherApp;
  static PrivilegedExceptionAction fromP4;

  @BeforeAll
  static void startServices() throws Exception {
    System.setProperty("server", "true");
    // The host's part: engine code holds addPermission.
    Policy.setPolicy(new Policy() {
      // Returns true only for RuntimePermission "addPermission", whatever the domain, so every
      // other permission the policy is asked about is denied by it.
      public boolean implies(ProtectionDomain domain, Permission permission) {
        return new RuntimePermission("addPermission").equals(permission);
      }
    });
    // Each run overwrites the file; alice and bob both map to an empty value, and the target
    // directory must already exist for the write to succeed.
    File users = new File("target/keystore-users.properties");
    Files.write(users.toPath(), "alice=\nbob=\n".getBytes("UTF-8"));
    Properties security = new Properties();
    security.setProperty("UserStoreFile", users.getPath());
    // Names the login module for the "web" policy configuration, which as() uses to log users in.
    security.setProperty("stack.web", "com.sap.engine.lib.security.CSI.CSILoginModule");
    new SecurityServerFrame().start(context(security));
    Properties rights = new Properties();
    rights.setProperty("user.alice", "view/* create");
    // bob gets no right on entry/V/key or on property b, which is why his listing later shows only
    // [cert] and [a] although key and b both exist.
    rights.setProperty("user.bob", "view/V list, view/V read, entry/V/cert list, property/V/a read");
    ApplicationServiceContext keystoreContext = context(rights);
    new KeyStoreServiceFrame().start(keystoreContext);
    // The service interface is found through the keystore's own context registry, not a global
    // lookup.
    keystore = (SecurityRestrictionsChecker) keystoreContext.getContainerContext().getObjectRegistry().getServiceInterface();

    ProtectionDomainFactory factory = ProtectionDomainFactory.getFactory();
    shop = factory.createProtectionDomain("app/shop", null);
    // Marking shop and other as application domains sets them apart from the p4 domain, which is
    // left unmarked and carries a service jar path.
    shop.isApplicationDomain = true;
    ProtectedProtectionDomain other = factory.createProtectionDomain("app/other", null);
    other.isApplicationDomain = true;
    fromShop = codeIn(shop);
    fromOtherApp = codeIn(other);
    fromP4 = codeIn(factory.createProtectionDomain("services/p4/p4.jar", null));
  }

  /**
   * Builds a fresh context per service from its properties, with its own monitor and cluster
   * context but the shared thread system.
   */
  static ApplicationServiceContext context(Properties props) {
    return new ApplicationServiceContext(new ServiceState(props), new CommunicationContainerContext(new SystemMonitor(new Hashtable())), new ClusterContext(), threads);
  }

  /**
   * Reads AppCall's class bytes from the test resources and defines them again in a new child
   * loader with the given domain. Each call creates a new loader, so each domain gets its own
   * AppCall class. The copy still reaches KeystoreServiceTest, and so call, through its parent
   * loader.
   */
  static PrivilegedExceptionAction codeIn(final ProtectionDomain domain) throws Exception {
    final byte[] bytes = KeystoreServiceTest.class.getResourceAsStream("AppCall.class").readAllBytes();
    Class code = new ClassLoader(KeystoreServiceTest.class.getClassLoader()) {
      Class define() {
        return defineClass(AppCall.class.getName(), bytes, 0, bytes.length, domain);
      }
    }.define();
    return (PrivilegedExceptionAction) code.getDeclaredConstructor().newInstance();
  }

  /** Runs the call as the user on an engine thread, from the given code (null: engine code); returns its result or exception. */
  static Object as(final String user, final PrivilegedExceptionAction code, Call keystoreCall) {
    // Set before the thread starts, so both the engine-code branch and AppCall see this check's
    // work.
    call = keystoreCall;
    // A one-slot array lets the anonymous runnable hand back its result; it is read right after
    // execute returns, so the checks rely on the runnable having finished by then.
    final Object[] result = new Object[1];
    threads.execute(new Runnable() {
      public void run() {
        try {
          // The handler answers the first callback with a CSI principal name for the user and
          // supplies no password.
          SecurityServerFrame.getSecurityContext().getPolicyConfigurationContext("web").getAuthenticationContext()
              .getLoginContext(new Subject(), new CallbackHandler() {
                public void handle(Callback[] callbacks) {
                  ((CSICallback) callbacks[0]).setCSICredential(new CSIPrincipalName(user));
                }
              }).login();
          // With null code only engine frames are on the stack; otherwise AppCall adds the chosen
          // domain's frame above them.
          result[0] = (code == null) ? call.run() : code.run();
        } catch (Exception e) {
          // Any exception becomes the result, so callers inspect it with refusal() instead of
          // catching it.
          result[0] = e;
        }
      }
    });
    return result[0];
  }

  static String refusal(Object result) {
    // A refusal like rc_013 yields "rc_013"; any other result, including null or a different
    // exception type, yields "passed".
    return (result instanceof BaseKeystoreException) ? ((BaseKeystoreException) result).getMessage() : "passed";
  }

  @Test
  void viewsEntriesAndPropertiesUnderUserAndCodeRights() throws Exception {
    final KeyStoreSpiEntry key = new KeyStoreSpiEntry(new SecretKeySpec(new byte[16], "AES"), null);
    final KeyStoreSpiEntry cert = new KeyStoreSpiEntry(CertificateFactory.getInstance("X.509").generateCertificate(getClass().getResourceAsStream("/caller.pem")));
    // alice, as engine code, creates view V with property a=1 and an empty TrustedCAs view.
    as("alice", null, new Call() {
      public Object run() throws Exception {
        Properties props = new Properties();
        props.setProperty("a", "1");
        keystore.createKeystoreViewEntry("V", props);
        keystore.createKeystoreViewEntry("TrustedCAs", null);
        return null;
      }
    });
    Object created = as("alice", fromShop, new Call() {
      public Object run() throws Exception {
        keystore.writeEntry("V", "key", key);
        keystore.writeEntry("V", "cert", cert);
        keystore.setProperty("V", "b", "2");
        return Arrays.asList(keystore.aliases("V")) + " " + keystore.size("V") + " " + keystore.isKeyEntry("V", "key")
            + " " + keystore.readEntry("V", "cert").getCertificate().equals(cert.getCertificate())
            + " " + keystore.getProperty("V", "b") + " " + keystore.getKeystoreViewProperties("V").size();
      }
    });
    // Alias order is not fixed, so both orders are accepted: two entries, key is a key entry, the
    // certificate reads back equal, b is "2" and the view holds two properties, a and b.
    assertTrue(created.equals("[cert, key] 2 true true 2 2") || created.equals("[key, cert] 2 true true 2 2"), String.valueOf(created));
    // Writing from shop leaves its domain implying read on the entry it wrote.
    assertTrue(shop.implies(new KeystorePermission("entry/V/key", "read")));

    // The same read by bob is refused from the p4 service domain (rc_012) and from the other
    // application (rc_013), but passes from shop and from engine code.
    assertEquals("rc_012", refusal(as("bob", fromP4, new Call() {
      public Object run() throws Exception {
        return keystore.readEntry("V", "key");
      }
    })));
    assertEquals("rc_013", refusal(as("bob", fromOtherApp, new Call() {
      public Object run() throws Exception {
        return keystore.readEntry("V", "key");
      }
    })));
    assertEquals("passed", refusal(as("bob", fromShop, new Call() {
      public Object run() throws Exception {
        return keystore.readEntry("V", "key");
      }
    })));
    assertEquals("passed", refusal(as("bob", null, new Call() {
      public Object run() throws Exception {
        return keystore.readEntry("V", "key");
      }
    })));
    // Fetching the DEFAULT and TrustedCAs keystores passes for bob even from the p4 domain.
    assertEquals("passed", refusal(as("bob", fromP4, new Call() {
      public Object run() throws Exception {
        keystore.getKeystore("DEFAULT");
        return keystore.getKeystore("TrustedCAs");
      }
    })));
    // Lists are filtered by bob's rights; the view names are sorted first because their order is
    // not fixed, and DEFAULT appears although the test never created it.
    assertEquals("[cert] [a] [DEFAULT, TrustedCAs, V]", as("bob", fromP4, new Call() {
      public Object run() throws Exception {
        String[] views = keystore.getKeystoreViewNames();
        Arrays.sort(views);
        return Arrays.asList(keystore.aliases("V")) + " " + keystore.getKeystoreViewProperties("V").keySet() + " " + Arrays.asList(views);
      }
    }));

    as("alice", fromShop, new Call() {
      public Object run() throws Exception {
        keystore.renameEntry("V", "key", "key2");
        keystore.deleteEntry("V", "cert");
        return null;
      }
    });
    // The read permission follows the rename from key to key2.
    assertFalse(shop.implies(new KeystorePermission("entry/V/key", "read")));
    assertTrue(shop.implies(new KeystorePermission("entry/V/key2", "read")));
    // A null result means destroying the view threw nothing; afterwards shop no longer implies
    // read on key2.
    assertNull(as("alice", fromShop, new Call() {
      public Object run() throws Exception {
        keystore.destroyKeystoreViewEntry("V");
        return null;
      }
    }));
    assertFalse(shop.implies(new KeystorePermission("entry/V/key2", "read")));
  }
}
