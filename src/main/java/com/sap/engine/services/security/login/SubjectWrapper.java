package com.sap.engine.services.security.login;

import java.security.Principal;
import java.util.Iterator;
import javax.security.auth.Subject;

/**
 * A subject and the principal that stands for it: its first one.
 */
public class SubjectWrapper {

  private Subject subject;

  public SubjectWrapper() {
    this(new Subject());
  }

  public SubjectWrapper(Subject subject) {
    this.subject = subject;
  }

  public Subject getSubject() {
    return subject;
  }

  /**
   * The subject's first principal, or null when it has none.
   */
  public Principal getPrincipal() {
    Iterator principals = subject.getPrincipals().iterator();
    // "First" is in the iteration order of the subject's principal set, which for several
    // principals need not be the order they were added in.
    return principals.hasNext() ? (Principal) principals.next() : null;
  }

  public void addPrincipal(Principal principal) {
    // On a read-only subject the principal set refuses the add with an IllegalStateException.
    subject.getPrincipals().add(principal);
  }

}
