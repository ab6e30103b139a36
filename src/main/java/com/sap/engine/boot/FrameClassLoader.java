package com.sap.engine.boot;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

/**
 * Class FrameClassLoader this class loader loads part of ClassLoader hierarchy, which
 * contains majority of FRAME, core classes of all servises. It also provides logging
 * interface
 */

public final class FrameClassLoader extends FileClassLoader {

  /**
   * Contructor
   *
   * @param parent       java class loader parent
   * @param directoryName frame lib dir name
   * @param domain       protection domain of the loaded classes
   */
  FrameClassLoader(ClassLoader parent, String directoryName, ProtectionDomain domain) {

    super(parent, "Frame ClassLoader", domain);
    // The static field is overwritten by each construction, so it holds the parent of the most
    // recently created loader.
    rootClassLoader = parent;
    File[] jarFiles = getJarFiles(directoryName);

    if (jarFiles == null) {
      IllegalArgumentException exception = new IllegalArgumentException("ID000006:Directory with frame jar is wrong");
      log(FrameClassLoader.class, "FrameClassLoader(" + directoryName + ")", exception);
      throw exception;
    }

    addJars(jarFiles);
  }

  /**
   * Get parent root class loader of hierarchy
   *
   * @return parent root classloader
   */
  public static ClassLoader getRootClassLoader() {
    return rootClassLoader;
  }

  /**
   * Logs the exception through the logging library once logging is started.
   *
   * @return  true if the exception was logged
   */
  public boolean log(Class classLocation, String subLocation, Exception rootException) {
    // Logging is attempted only after logging has started. Otherwise the caller gets false and
    // must report the error some other way.
    if (!logStarted) {
      return false;
    }

    try {
      // The logging library is reached through reflection, so this loader has no compile-time
      // dependency on it. Any failure just returns false.
      Class locationClass = Class.forName("com.sap.tc.logging.Location", false, this);

      Method getLocation = locationClass.getMethod("getLocation", new Class[]{Class.class});
      Method errorT = locationClass.getMethod("errorT", new Class[]{String.class, String.class});

      Object location = getLocation.invoke(locationClass, new Object[]{classLocation});
      StringWriter buffer = new StringWriter();
      PrintWriter out = new PrintWriter(buffer);
      rootException.printStackTrace(out);
      errorT.invoke(location, new Object[]{subLocation, buffer.toString()});
      return true;
    } catch (Throwable th) {
      return false;
    }
  }

  public Class loadClass(String name) throws ClassNotFoundException {
    return loadClass(name, false);
  }

  protected Class loadClass(String name, boolean resolve)
	throws ClassNotFoundException {
    Class result = findLoadedClass(name);
    if (result == null) {
      String provider = null;
      try {
        // The parent is tried first while the thread uses the SUN provider. The previous choice is
        // restored in every case, including when the class comes from this loader's own jars.
        provider = ControlledCryptographyProvider.useProvider("SUN");
        result = parent.loadClass(name);
        if (resolve) {
          resolveClass(result);
        }
        return result;
      } catch (ClassNotFoundException cnfe) {
        ControlledCryptographyProvider.revertToProvider(provider);
        result = findClass(name);
      } finally {
        ControlledCryptographyProvider.revertToProvider(provider);
      }
    }
    if (resolve) {
      resolveClass(result);
    }
    return result;
  }

 private static ClassLoader rootClassLoader;
}
