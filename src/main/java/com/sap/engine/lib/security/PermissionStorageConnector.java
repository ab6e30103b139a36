package com.sap.engine.lib.security;

import java.security.CodeSource;
import java.security.PermissionCollection;

/**
 * The permission storage that ProtectedPermissionCollection loads domains' permissions from and
 * logs to. The caller of the library hands in an implementation through
 * ProtectedPermissionCollection.setPermissionStorageConnector.
 */
public interface PermissionStorageConnector {

  /**
   * Whether the storage provides the policy, so that named domains load their permissions from it.
   */
  public boolean isPolicyProvider();

  /**
   * The stored permissions of the named domain for that code source.
   */
  public PermissionCollection getPermissionCollection(String domainName, CodeSource source);

  /**
   * Throws when no loader can be had for the application.
   */
  public ClassLoader getApplicationClassloader(String applicationName) throws Exception;

  public void logNotice(String message);

  /**
   * Like logNotice(String), with the error also recorded.
   */
  public void logNotice(String message, Throwable err);

}
