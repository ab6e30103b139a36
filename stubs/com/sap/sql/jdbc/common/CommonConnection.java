/*
 * Stand-in for the SQL library's connection (com.sap.sql.jdbc.common): a java.sql.Connection over
 * the vendor connection that also prepares native calls, which go to the vendor as they are.
 */
package com.sap.sql.jdbc.common;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public interface CommonConnection extends Connection {

  public CallableStatement prepareDirectCall(String sql) throws SQLException;

  public CallableStatement prepareDirectCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException;

  /**
   * The SQL library's connection over the vendor connection.
   */
  public static CommonConnection over(final Connection vendor) {
    return (CommonConnection) Proxy.newProxyInstance(CommonConnection.class.getClassLoader(), new Class[] {CommonConnection.class}, new InvocationHandler() {
      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName().equals("prepareDirectCall") ? "prepareCall" : method.getName();
        try {
          return Connection.class.getMethod(name, method.getParameterTypes()).invoke(vendor, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
    });
  }
}
