/*
 * Five public string constants gathered in one class so other code can refer to them.
 */
package com.sap.engine.services.failover;

public class FailoverConstants {
  public static final String EJB = "EJB";
  public static final String JNDI_CONTEXT = "JNDI_CTX";
  public static final String JNDI_INITIAL = "JNDI_INT";
  public static final String UT = "UT";
  public static final String SC = "SC";
}
