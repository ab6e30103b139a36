package com.sap.engine.lib.security.domain;

import com.sap.engine.lib.security.ProtectedProtectionDomain;

import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Creates the engine's named protection domains and finds them by name or on the call stack.
 */
public class ProtectionDomainFactory {

  /**
   * One factory for this class, and all callers share its table of domains.
   */
  private static final ProtectionDomainFactory factory = new ProtectionDomainFactory();

  /**
   * Hashtable, so each put and get is synchronized on its own.
   */
  private Hashtable domains = new Hashtable();

  private ProtectionDomainFactory() {
  }

  public static ProtectionDomainFactory getFactory() {
    return factory;
  }

  /**
   * Creates the domain of that name for the code source and registers it, in place of any domain
   * of the same name.
   */
  public ProtectedProtectionDomain createProtectionDomain(String name, CodeSource source) {
    ProtectedProtectionDomain domain = new ProtectedProtectionDomain(name, source);
    // A later domain of the same name replaces the first in the table; code already holding the
    // first keeps it.
    domains.put(name, domain);
    return domain;
  }

  /**
   * The domain of that name, or null when none was created.
   */
  public ProtectionDomain getProtectionDomain(String name) {
    return (ProtectionDomain) domains.get(name);
  }

  /**
   * The protection domains of the classes on the current call stack, innermost first, one entry
   * for each run of classes in the same domain. A domain that this factory did not create stands as
   * null, as system code does; so index 0 is the domain of this library and index 1 that of its
   * caller.
   */
  public ProtectionDomain[] getProtectionDomainStack() {
    Class[] classes = InternalSecurityManager.getInternalSecurityManager().getClassContext();
    Vector stack = new Vector();
    ProtectionDomain last = null;
    for (int i = 0; i < classes.length; i++) {
      ProtectionDomain domain = classes[i].getProtectionDomain();
      // Every other kind of domain counts as null, so it merges with system code into one entry.
      if (!(domain instanceof ProtectedProtectionDomain)) {
        domain = null;
      }
      // The first class always adds an entry; after that only a change of domain does, so null, A,
      // A, null gives null, A, null.
      if (stack.isEmpty() || domain != last) {
        stack.add(domain);
        last = domain;
      }
    }
    return (ProtectionDomain[]) stack.toArray(new ProtectionDomain[stack.size()]);
  }

}
