package com.sap.engine.lib.security.domain;

import java.lang.reflect.Field;
import java.security.PrivilegedAction;

/**
 * Makes the private <code>name</code> and <code>actions</code> fields of
 * <code>java.security.UnresolvedPermission</code> accessible.
 */
class UnresolvedPermissionParser implements PrivilegedAction {

  private static Class unresolvedPermissionClass;  
  
  public Object run(){
    try{
      Field[] fields = {
        (unresolvedPermissionClass = 
          (unresolvedPermissionClass == null) ? classForName("java.security.UnresolvedPermission") : unresolvedPermissionClass).getDeclaredField("name"),
        (unresolvedPermissionClass = 
          unresolvedPermissionClass == null ? classForName("java.security.UnresolvedPermission") : unresolvedPermissionClass).getDeclaredField("actions")      };
      fields[0].setAccessible(true);
      fields[1].setAccessible(true);
      
      return fields;
    }catch(Exception e){
      return e;
    }
  }

  
  static Class classForName(String className){
    Class c;
    try{
      c = Class.forName(className);
    }catch(ClassNotFoundException e){
      throw new NoClassDefFoundError(e.getMessage());
    }
    return c;
  }
  
}
