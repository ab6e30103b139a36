package com.sap.engine.lib.security;

import java.io.Serializable;

/**
 * A principal known by its name; two principals of the same name are equal.
 */
public class Principal implements java.security.Principal, Serializable {

  private String name;

  public Principal(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public boolean equals(Object obj) {
    // Any instance of this class or a subclass with an equal name is equal; a null name makes
    // equals and hashCode throw.
    return (obj instanceof Principal) && name.equals(((Principal) obj).name);
  }

  public int hashCode() {
    return name.hashCode();
  }

  public String toString() {
    return name;
  }

}
