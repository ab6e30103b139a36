/*
 * Replaces the JVM-wide Policy with one that grants only RuntimePermission "addPermission" and
 * creates the domain "test/domain" through ProtectionDomainFactory before each test. Privileged
 * actions then grant, deny and lock permissions in that domain by name, running either with the
 * test's own rights or inside an AccessControlContext that has none. Other tests reach the
 * domain's ProtectedPermissionCollection directly to resolve an UnresolvedPermission and to check
 * how a refused EnginePermission reports itself. tearDown puts the earlier policy back, because
 * Policy.setPolicy affects the whole JVM.
 */
package com.sap.engine.lib.security.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.sap.engine.lib.security.EnginePermission;
import com.sap.engine.lib.security.ProtectedPermissionCollection;

import java.io.FilePermission;
import java.security.AccessControlContext;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.BasicPermission;
import java.security.Permission;
import java.security.Permissions;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.security.UnresolvedPermission;
import java.util.Enumeration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PermissionActionsTest {

  /** The host's part: the JVM policy gives addPermission to the code that manages domains. */
  static class AddPermissionPolicy extends Policy {
    public boolean implies(ProtectionDomain domain, Permission permission) {
      return new RuntimePermission("addPermission").equals(permission);
    }
  }

  /**
   * Public, with a single String constructor, so that UnresolvedPermission can create it by class
   * name when it is resolved.
   */
  public static class LaterPermission extends BasicPermission {
    public LaterPermission(String name) {
      super(name);
    }
  }

  /**
   * equals and hashCode compare by name only, so a fresh instance with the same name can remove
   * the one added earlier.
   */
  static class NamedEnginePermission extends EnginePermission {
    NamedEnginePermission(String name) {
      super(name);
    }
    public boolean implies(Permission p) {
      return p instanceof NamedEnginePermission && p.getName().equals(getName());
    }
    public boolean equals(Object o) {
      return o instanceof NamedEnginePermission && ((Permission) o).getName().equals(getName());
    }
    public int hashCode() {
      return getName().hashCode();
    }
    public String getActions() {
      return "";
    }
  }

  /**
   * Saved in setUp so that tearDown can restore it once the test ends.
   */
  private Policy previous;
  private ProtectionDomain domain;

  @BeforeEach
  void setUp() {
    previous = Policy.getPolicy();
    Policy.setPolicy(new AddPermissionPolicy());
    // The domain is created after the policy is installed, with null as the second argument, and
    // registered under the name that the actions look up.
    domain = ProtectionDomainFactory.getFactory().createProtectionDomain("test/domain", null);
  }

  @AfterEach
  void tearDown() {
    Policy.setPolicy(previous);
  }

  /**
   * Runs the action with the test's own rights. Some actions return an exception as their result
   * instead of throwing it, so callers inspect the returned object.
   */
  private static Object run(java.security.PrivilegedExceptionAction action) throws Exception {
    return AccessController.doPrivileged(action);
  }

  @Test
  void grantDenyAndLockOnANamedDomain() throws Exception {
    // A successful grant returns null; the two actions together let the domain imply "read,write"
    // on the path.
    assertNull(run(new GrantPermissionAction("test/domain", "java.io.FilePermission", "/data/x", new String[] {"read", "write"})));
    assertTrue(domain.implies(new FilePermission("/data/x", "read,write")));

    // The deny takes away only "write", so "read" is still implied.
    assertNull(run(new DenyPermissionAction("test/domain", "java.io.FilePermission", "/data/x", new String[] {"write"})));
    assertTrue(domain.implies(new FilePermission("/data/x", "read")));
    assertFalse(domain.implies(new FilePermission("/data/x", "write")));

    // For an unknown domain name the action returns a SecurityException instead of throwing it.
    Object unknown = run(new GrantPermissionAction("no/such/domain", "java.io.FilePermission", "/data/x", new String[] {"read"}));
    assertEquals("Domain with name 'no/such/domain' not found.", ((SecurityException) unknown).getMessage());

    // The context holds a single domain with an empty permission set, so any permission check made
    // inside it fails.
    AccessControlContext withoutRights = new AccessControlContext(new ProtectionDomain[] {new ProtectionDomain(null, new Permissions())});
    ProtectedPermissionCollection collection = (ProtectedPermissionCollection) domain.getPermissions();
    // The lock checks a permission that this context lacks; the action returns the
    // AccessControlException instead of throwing it.
    Object refusedLock = AccessController.doPrivileged(new LockPermissionCollectionAction(collection), withoutRights);
    assertTrue(refusedLock instanceof AccessControlException);
    // With the test's own rights the lock succeeds and returns null.
    assertNull(run(new LockPermissionCollectionAction(collection)));
    try {
      // After the lock, adding needs addPermission from the calling context, so here the grant
      // throws and names that permission. The following exitVM check confirms that nothing was
      // added.
      AccessController.doPrivileged(new GrantPermissionAction("test/domain", "java.lang.RuntimePermission", "exitVM", null), withoutRights);
      fail("an add without addPermission after the lock");
    } catch (AccessControlException expected) {
      assertEquals(new RuntimePermission("addPermission"), expected.getPermission());
    }
    assertFalse(domain.implies(new RuntimePermission("exitVM")));
  }

  @Test
  void unresolvedPermissionIsResolvedOnImplies() throws Exception {
    ProtectedPermissionCollection collection = (ProtectedPermissionCollection) domain.getPermissions();
    // Null actions and null certificates: the permission stays unresolved until its class is
    // needed.
    collection.add(new UnresolvedPermission(LaterPermission.class.getName(), "target", null, null));
    // An implies check with a matching type resolves the entry, after which the collection lists
    // exactly one entry, now a LaterPermission rather than the unresolved form.
    assertTrue(domain.implies(new LaterPermission("target")));
    assertFalse(domain.implies(new LaterPermission("other")));
    Enumeration elements = collection.elements();
    int count = 0;
    while (elements.hasMoreElements()) {
      assertTrue(elements.nextElement() instanceof LaterPermission);
      count++;
    }
    assertEquals(1, count);
  }

  @Test
  void refusedEnginePermissionNamesTheDomain() throws Exception {
    collectionOf(domain).add(new NamedEnginePermission("granted"));
    assertTrue(domain.implies(new NamedEnginePermission("granted")));
    NamedEnginePermission refused = new NamedEnginePermission("refused");
    // A failed implies writes the domain's name into the refused EnginePermission.
    assertFalse(domain.implies(refused));
    assertEquals("test/domain", refused.getImpliesFailedDomain());

    // remove finds the entry through equals by name, after which the domain no longer implies it.
    collectionOf(domain).remove(new NamedEnginePermission("granted"));
    assertFalse(domain.implies(new NamedEnginePermission("granted")));
  }

  private static ProtectedPermissionCollection collectionOf(ProtectionDomain domain) {
    return (ProtectedPermissionCollection) domain.getPermissions();
  }
}
