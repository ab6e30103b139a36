/*
 * Runs three security helpers in turn. A named protection domain is granted file rights, partly
 * denied, then locked, and its implies answers are printed after each step. A later grant run
 * under a context with no permissions reports the refusal it gets. A login context built from an
 * inline one-entry configuration logs alice in through the CSI login module. Last, a digest
 * challenge is built and printed as a WWW-Authenticate header.
 */
package example;

import com.sap.engine.lib.security.CSI.CSICallback;
import com.sap.engine.lib.security.CSI.CSILoginModule;
import com.sap.engine.lib.security.CSI.CSIPrincipalName;
import com.sap.engine.lib.security.ProtectedPermissionCollection;
import com.sap.engine.lib.security.domain.DenyPermissionAction;
import com.sap.engine.lib.security.domain.GrantPermissionAction;
import com.sap.engine.lib.security.domain.LockPermissionCollectionAction;
import com.sap.engine.lib.security.domain.ProtectionDomainFactory;
import com.sap.engine.lib.security.http.DigestChallenge;

import java.io.FilePermission;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.Permission;
import java.security.Permissions;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashMap;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

/**
 * A named domain granted, checked, denied and locked; a CSI login; the digest challenge header.
 */
public class SecurityLibraries {

  public static void main(String[] args) throws Exception {
    // The host's part: its code holds addPermission through the JVM policy.
    Policy.setPolicy(new Policy() {
      // Every domain holds addPermission and nothing else, which the grant, deny and lock actions
      // below need.
      public boolean implies(ProtectionDomain domain, Permission permission) {
        return new RuntimePermission("addPermission").equals(permission);
      }
    });
    // The name example/app ties this domain to the grant and deny actions, which look it up by
    // that name.
    ProtectionDomain domain = ProtectionDomainFactory.getFactory().createProtectionDomain("example/app", null);
    AccessController.doPrivileged(new GrantPermissionAction("example/app", "java.io.FilePermission", "/data/report", new String[] {"read", "write"}));
    System.out.println("granted read,write: write allowed " + domain.implies(new FilePermission("/data/report", "write")));
    // Denies only write, so afterwards read and write can give different answers.
    AccessController.doPrivileged(new DenyPermissionAction("example/app", "java.io.FilePermission", "/data/report", new String[] {"write"}));
    System.out.println("denied write: read allowed " + domain.implies(new FilePermission("/data/report", "read"))
        + ", write allowed " + domain.implies(new FilePermission("/data/report", "write")));
    AccessController.doPrivileged(new LockPermissionCollectionAction((ProtectedPermissionCollection) domain.getPermissions()));
    // The one domain here has an empty permission set, so within doPrivileged with this context
    // the addPermission check fails.
    AccessControlContext withoutRights = new AccessControlContext(new ProtectionDomain[] {new ProtectionDomain(null, new Permissions())});
    try {
      AccessController.doPrivileged(new GrantPermissionAction("example/app", "java.lang.RuntimePermission", "exitVM", null), withoutRights);
    } catch (SecurityException e) {
      System.out.println("locked: add without addPermission refused: " + e.getMessage());
    }

    // The null subject lets the login context create a fresh subject, which is printed after
    // login.
    LoginContext login = new LoginContext("csi", null, new CallbackHandler() {
      public void handle(Callback[] callbacks) {
        ((CSICallback) callbacks[0]).setCSICredential(new CSIPrincipalName("alice"));
      }
    }, new Configuration() {
      // Returns the same REQUIRED CSI module entry for any name, so the csi name above needs no
      // external configuration.
      public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
        return new AppConfigurationEntry[] {new AppConfigurationEntry(CSILoginModule.class.getName(),
            AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, new HashMap())};
      }
    });
    login.login();
    System.out.println("CSI login principals: " + new ArrayList(login.getSubject().getPrincipals()));

    DigestChallenge challenge = new DigestChallenge();
    challenge.setRealm("engine");
    // The nonce is generated from the loopback address string passed here.
    challenge.setNonce(DigestChallenge.generateNonce("127.0.0.1"));
    System.out.println("WWW-Authenticate: " + challenge);
  }
}
