/*
 * When run, returns a two-element Field array holding name then actions, both made accessible. If
 * either lookup or the access change fails, it returns the exception instead, so callers must
 * check the type of the result.
 */
package com.sap.engine.lib.security.domain;

import java.lang.reflect.Field;
import java.security.PrivilegedAction;
import java.security.UnresolvedPermission;

/**
 * Makes the private <code>name</code> and <code>actions</code> fields of
 * <code>java.security.UnresolvedPermission</code> accessible.
 */
class UnresolvedPermissionParser implements PrivilegedAction {

  public Object run(){
    try{
      Field[] fields = {
        UnresolvedPermission.class.getDeclaredField("name"),
        UnresolvedPermission.class.getDeclaredField("actions")      };
      fields[0].setAccessible(true);
      fields[1].setAccessible(true);
      
      return fields;
    }catch(Exception e){
      return e;
    }
  }

}
