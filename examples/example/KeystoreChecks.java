package example;

import com.sap.engine.core.Framework;
import com.sap.engine.lib.security.ProtectedProtectionDomain;
import com.sap.engine.lib.security.domain.ProtectionDomainFactory;
import com.sap.engine.services.keystore.impl.AbstractKeystoreManager;
import com.sap.engine.services.keystore.interfaces.KeyStoreSpiEntry;
import com.sap.engine.services.security.SecurityServerFrame;

import java.io.FileWriter;
import java.security.Permission;
import java.security.Policy;
import java.security.PrivilegedExceptionAction;
import java.security.ProtectionDomain;
import javax.crypto.spec.SecretKeySpec;

/**
 * The host's part for the keystore service: starts the security and keystore services through the
 * kernel (it writes kernel.properties and users.properties in the working directory), where alice
 * may create views and bob has no keystore rights; then tries keystore actions as each user from
 * engine code, from an application's code and from the P4 service's code, printing what passed.
 */
public class KeystoreChecks {

  /** The call that the code in a protection domain runs. */
  public static PrivilegedExceptionAction current;

  /** Code of an application or a service: the example defines this class in their protection domains. */
  public static class DomainCode implements PrivilegedExceptionAction {
    public Object run() throws Exception {
      // The redefined class resolves KeystoreChecks through its parent loader, so this reads the
      // same static field tryAs sets.
      return current.run();
    }
  }

  private static AbstractKeystoreManager keystore;

  public static void main(String[] args) throws Exception {
    // Set before the kernel starts.
    System.setProperty("server", "true");
    // Every domain is granted addPermission and nothing else, which the domain factory and its
    // actions need from the host.
    Policy.setPolicy(new Policy() {
      public boolean implies(ProtectionDomain domain, Permission permission) {
        return new RuntimePermission("addPermission").equals(permission);
      }
    });
    FileWriter users = new FileWriter("users.properties");
    users.write("alice=\nbob=\n");
    users.close();
    Framework framework = EngineHost.start("services=security,keystore\n"
        + "security.frame=com.sap.engine.services.security.SecurityServerFrame\n"
        + "security.UserStoreFile=users.properties\n"
        + "security.stack.web=com.sap.engine.lib.security.CSI.CSILoginModule\n"
        + "keystore.frame=com.sap.engine.services.keystore.server.KeyStoreServiceFrame\n"
        + "keystore.user.alice=view/* create\n");
    ProtectedProtectionDomain shop = ProtectionDomainFactory.getFactory().createProtectionDomain("app/shop", null);
    // Marks shop as an application domain; the P4 domain below is left unmarked.
    shop.isApplicationDomain = true;
    PrivilegedExceptionAction fromShop = codeIn(shop);
    PrivilegedExceptionAction fromP4 = codeIn(ProtectionDomainFactory.getFactory().createProtectionDomain("services/p4/p4.jar", null));
    // The service registers its interface asynchronously on the kernel thread, so this polls every
    // 50 ms until it appears.
    while (!(framework.getServiceInterface("keystore") instanceof AbstractKeystoreManager)) {
      Thread.sleep(50);
    }
    keystore = (AbstractKeystoreManager) framework.getServiceInterface("keystore");

    final KeyStoreSpiEntry key = new KeyStoreSpiEntry(new SecretKeySpec(new byte[16], "AES"), null);
    PrivilegedExceptionAction createView = new PrivilegedExceptionAction() {
      public Object run() throws Exception {
        keystore.createKeystoreViewEntry("Shop", null);
        return null;
      }
    };
    PrivilegedExceptionAction createOther = new PrivilegedExceptionAction() {
      public Object run() throws Exception {
        keystore.createKeystoreViewEntry("Other", null);
        return null;
      }
    };
    PrivilegedExceptionAction writeKey = new PrivilegedExceptionAction() {
      public Object run() throws Exception {
        keystore.writeEntry("Shop", "signing", key);
        return null;
      }
    };
    PrivilegedExceptionAction readKey = new PrivilegedExceptionAction() {
      public Object run() throws Exception {
        return keystore.readEntry("Shop", "signing");
      }
    };
    tryAs("alice", "engine code", null, createView, "create view Shop");
    tryAs("alice", "the shop application", fromShop, writeKey, "write entry signing");
    tryAs("bob", "the P4 service", fromP4, readKey, "read entry signing");
    tryAs("bob", "the shop application", fromShop, readKey, "read entry signing");
    tryAs("bob", "engine code", null, readKey, "read entry signing");
    tryAs("bob", "the P4 service", fromP4, createOther, "create view Other");

    EngineHost.stop();
    System.exit(0);
  }

  private static PrivilegedExceptionAction codeIn(final ProtectionDomain domain) throws Exception {
    // DomainCode's class bytes are defined again by a fresh loader with the given domain. Its
    // frames then carry that domain on the stack. Each call makes a distinct class.
    final byte[] bytes = KeystoreChecks.class.getResourceAsStream("KeystoreChecks$DomainCode.class").readAllBytes();
    Class code = new ClassLoader(KeystoreChecks.class.getClassLoader()) {
      Class define() {
        return defineClass(DomainCode.class.getName(), bytes, 0, bytes.length, domain);
      }
    }.define();
    // The cast works because PrivilegedExceptionAction comes from the bootstrap loader, shared
    // with the redefined class.
    return (PrivilegedExceptionAction) code.getDeclaredConstructor().newInstance();
  }

  /** Logs the user in on an engine thread and runs the action from the given code. */
  private static void tryAs(final String user, String origin, final PrivilegedExceptionAction code, final PrivilegedExceptionAction action, String what) {
    // A one-element array so the inner Runnable can hand its result back.
    final String[] outcome = new String[1];
    // Set before execute, so DomainCode.run calls this action.
    current = action;
    SecurityServerFrame.threadContext.execute(new Runnable() {
      public void run() {
        try {
          EngineHost.login(user);
          if (code == null) {
            // Engine code: the action runs with no extra protection domain on the stack.
            action.run();
          } else {
            code.run();
          }
          outcome[0] = "passed";
        } catch (Exception e) {
          // The refusal message is printed in place of the outcome.
          outcome[0] = "refused: " + e.getMessage();
        }
      }
    });
    System.out.println(user + " from " + origin + ", " + what + ": " + outcome[0]);
  }
}
