/*
 * Stand-in for the naming service (com.sap.engine.services.jndi), as a plain in-memory context
 * shared by the whole JVM: bind, rebind, unbind and lookup by name; a missing name gives a
 * NameNotFoundException.
 */
package com.sap.engine.services.jndi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class InitialContextFactoryImpl implements InitialContextFactory {

  private static final Hashtable bindings = new Hashtable();

  public Context getInitialContext(final Hashtable environment) throws NamingException {
    return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] {Context.class}, new InvocationHandler() {
      public Object invoke(Object proxy, Method method, Object[] args) throws NamingException {
        String name = method.getName();
        String key = (args != null && args.length > 0) ? String.valueOf(args[0]) : null;
        if (name.equals("lookup")) {
          Object bound = bindings.get(key);
          if (bound == null) {
            throw new NameNotFoundException(key);
          }
          return bound;
        } else if (name.equals("bind") || name.equals("rebind")) {
          // Here bind replaces a name that is already bound, just as rebind does, whereas the
          // javax.naming Context contract has bind throw NameAlreadyBoundException.
          bindings.put(key, args[1]);
          return null;
        } else if (name.equals("unbind")) {
          bindings.remove(key);
          return null;
        } else if (name.equals("getEnvironment")) {
          return environment;
        } else if (name.equals("close")) {
          return null;
        }
        throw new OperationNotSupportedException(name);
      }
    });
  }
}
