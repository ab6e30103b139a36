/*
 * Locks a ProtectedPermissionCollection when run. An exception from lockCollection is returned
 * rather than thrown, and a null result means the lock succeeded.
 */
package com.sap.engine.lib.security.domain;

import com.sap.engine.lib.security.ProtectedPermissionCollection;

import java.security.PrivilegedExceptionAction;

public class LockPermissionCollectionAction implements PrivilegedExceptionAction {
  private ProtectedPermissionCollection permissions = null;

  public LockPermissionCollectionAction(ProtectedPermissionCollection permissions) {
    this.permissions = permissions;
  }

  public Object run() throws Exception {
    try {
	  permissions.lockCollection();
      return null;
    } catch (Exception e) {
      return e;
    }
  }
}
