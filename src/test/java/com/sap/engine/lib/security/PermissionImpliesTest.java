/*
 * Checks how three permission types decide implies: SldPermission by name and colon-separated
 * actions, VirtualPermission across names, and ProtectedPermissionCollection for domains named
 * after a code source. It also checks the validation message for illegal action characters, and
 * that a permission implementing StandalonePermissions can be removed from a collection again.
 */
package com.sap.engine.lib.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.security.BasicPermission;
import java.security.Permissions;
import org.junit.jupiter.api.Test;

class PermissionImpliesTest {

  @Test
  void sldPermissionImpliesByNameAndActions() {
    // Actions are separated by colons: "get:set" implies any single action it holds, the empty
    // list and "*". By contrast, "get" alone implies neither "*" nor "get:*", and "*" on the
    // granting side implies "set".
    SldPermission getSet = new SldPermission("sld", "get:set");
    assertTrue(getSet.implies(new SldPermission("sld", "get")));
    assertTrue(getSet.implies(new SldPermission("sld", "")));
    assertFalse(getSet.implies(new SldPermission("other", "get")));
    assertFalse(new SldPermission("sld", "get").implies(new SldPermission("sld", "*")));
    assertTrue(getSet.implies(new SldPermission("sld", "*")));
    assertFalse(new SldPermission("sld", "get").implies(new SldPermission("sld", "get:*")));
    assertFalse(new SldPermission("sld", "get").implies(new SldPermission("sld", "set")));
    assertTrue(new SldPermission("sld", "*").implies(new SldPermission("sld", "set")));
    // equals looks at the action text as written, so the same actions in a different order are
    // unequal.
    assertFalse(getSet.equals(new SldPermission("sld", "set:get")));
    try {
      new SldPermission("sld", "get set.");
      fail("illegal characters");
    } catch (IllegalArgumentException expected) {
      // The message lists each bad character with its zero-based position, one per line, each
      // ending in a newline: the space at 3 and the '.' at 7.
      assertEquals("Invalid characters found: pos: 3, char: ' '\npos: 7, char: '.'\n", expected.getMessage());
    }
  }

  /**
   * Public, with a String constructor, and carrying only the StandalonePermissions marker.
   */
  public static class ClassWidePermission extends BasicPermission implements StandalonePermissions {
    public ClassWidePermission(String name) {
      super(name);
    }
  }

  @Test
  void securityServiceDomainsHoldAddPermissionAndStandaloneClassesAreRemoved() throws Exception {
    Permissions given = new Permissions();
    given.add(new RuntimePermission("exitVM"));
    // A collection for "services/security.jar" implies RuntimePermission "addPermission" even
    // though the given set holds only exitVM.
    ProtectedPermissionCollection security = new ProtectedPermissionCollection("services/security.jar", given);
    assertTrue(security.implies(new RuntimePermission("addPermission")));
    assertTrue(security.implies(new RuntimePermission("exitVM")));

    ProtectedPermissionCollection other = new ProtectedPermissionCollection("other.jar", new Permissions());
    other.add(new ClassWidePermission("x"));
    // Removing an equal instance of a StandalonePermissions type must leave the collection with no
    // elements at all.
    other.remove(new ClassWidePermission("x"));
    assertFalse(other.elements().hasMoreElements());
  }

  @Test
  void virtualPermissionImpliesAnyVirtualPermissionAndNamesIt() {
    VirtualPermission granted = new VirtualPermission("component");
    VirtualPermission checked = new VirtualPermission("unknown", "ignored");
    // A VirtualPermission implies any other VirtualPermission whatever its name, and the check
    // writes the granting component's name into the checked permission. A permission of any other
    // type is not implied.
    assertTrue(granted.implies(checked));
    assertEquals("component", checked.getComponentName());
    assertFalse(granted.implies(new SldPermission("sld", "get")));
  }
}
