package com.sap.engine.lib.security.domain;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.Permission;
import java.security.UnresolvedPermission;

/**
 * Creates permissions by class name, and reads and resolves java.security.UnresolvedPermission.
 */
public class PermissionsFactory {

  /**
   * Creates the permission through its (name) or (name, actions) constructor; the actions are
   * joined with ','. A null loader loads the class with Class.forName.
   */
  public static Permission createPermission(String className, String name, String[] actions, ClassLoader loader) throws Exception {
    // Class.forName loads through the loader of this class.
    Class permissionClass = (loader == null) ? Class.forName(className) : loader.loadClass(className);
    String joined = null;
    // Null and empty actions both leave joined null, so the name-only constructor is tried first;
    // {"read", "write"} becomes "read,write".
    if (actions != null && actions.length > 0) {
      StringBuffer buffer = new StringBuffer(actions[0]);
      for (int i = 1; i < actions.length; i++) {
        buffer.append(',').append(actions[i]);
      }
      joined = buffer.toString();
    }
    return newPermission(permissionClass, name, joined);
  }

  /**
   * The type, name and actions of the permission that the unresolved one stands for.
   */
  public static String[] getTargetPermissionData(UnresolvedPermission permission) throws Exception {
    // Run privileged for the reflection on UnresolvedPermission; the parser returns either the
    // fields or the Exception it met.
    Object fields = AccessController.doPrivileged(new UnresolvedPermissionParser());
    if (fields instanceof Exception) {
      throw (Exception) fields;
    }
    Field[] nameAndActions = (Field[]) fields;
    // UnresolvedPermission.getName is the type, the class name, of the permission it stands for.
    return new String[] {permission.getName(), (String) nameAndActions[0].get(permission), (String) nameAndActions[1].get(permission)};
  }

  /**
   * The permission of the loaded class with the unresolved permission's name and actions.
   */
  public static Permission getTargetPermissionInstance(UnresolvedPermission permission, Class permissionClass) throws Exception {
    String[] data = getTargetPermissionData(permission);
    // Index 1 is the name and index 2 the actions.
    return newPermission(permissionClass, data[1], data[2]);
  }

  private static Permission newPermission(Class permissionClass, String name, String actions) throws Exception {
    // When actions are given, only the (name, actions) constructor is used.
    if (actions == null) {
      try {
        Constructor nameOnly = permissionClass.getConstructor(new Class[] {String.class});
        return (Permission) nameOnly.newInstance(new Object[] {name});
      } catch (NoSuchMethodException e) {
        // only the (name, actions) form: it gets null actions
      }
    }
    // Throws NoSuchMethodException when the class has neither suitable constructor.
    Constructor nameAndActions = permissionClass.getConstructor(new Class[] {String.class, String.class});
    return (Permission) nameAndActions.newInstance(new Object[] {name, actions});
  }

}
