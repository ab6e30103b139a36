/*
 * Adds one permission to a named protection domain when run, typically through a privileged call.
 * ProtectionDomainFactory supplies the domain, whose permissions must be a
 * ProtectedPermissionCollection. PermissionsFactory builds the permission from its class name,
 * name, actions and an optional class loader.
 */
package com.sap.engine.lib.security.domain;

import com.sap.engine.lib.security.ProtectedPermissionCollection;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Permission;
import java.security.PrivilegedExceptionAction;
import java.security.ProtectionDomain;

/**
 * This class allows adding individual permissions to individual protection domain.
 */
public class GrantPermissionAction implements PrivilegedExceptionAction {
  private String domain      = null;
  private String permission  = null;
  private String name        = null;
  private String[] actions   = null;
  private ClassLoader loader = null;
  
  public GrantPermissionAction(String domain, String permission, String name, String[] actions) {
    this.domain     = domain;
    this.permission = permission;
    this.name       = name;
    this.actions    = actions;
  }
  
  public GrantPermissionAction(String domain, String permission, String name, String[] actions,ClassLoader loader) {
    this(domain, permission, name, actions);
    this.loader = loader;
  }
  
  /**
   * Failures are returned as a SecurityException rather than thrown, so callers must inspect the
   * result; null means the permission was added. A permission collection of any other type throws
   * ClassCastException.
   */
  public Object run() throws Exception {
    Permission permissionInstance = null;
    ProtectedPermissionCollection collection = null;          
    ProtectionDomain protectionDomain = ProtectionDomainFactory.getFactory().getProtectionDomain(domain);
    if (protectionDomain != null) {
	  collection = (ProtectedPermissionCollection) protectionDomain.getPermissions();
      try {
	    // Any Throwable raised while building the permission, such as an unknown class name,
	    // becomes the message of the returned exception.
	    permissionInstance = PermissionsFactory.createPermission(permission, name, actions,loader);
      } catch (Throwable t) {
        ByteArrayOutputStream ostr = new ByteArrayOutputStream();
        t.printStackTrace(new PrintStream(ostr));
        return new SecurityException(t.toString());
      }
      collection.add(permissionInstance);
    } else {
      return new SecurityException("Domain with name '"+domain+"' not found." );
    }
    return null;
  }  
}
