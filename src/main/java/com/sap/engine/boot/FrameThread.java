/*
 * Boots the framework with a two-level class loader setup and reports the outcome to a StartFrame.
 * run builds a FrameClassLoader over the frame directory and a CoreClassLoader over the kernel and
 * core library directories, with the first as its parent. Each loader gets a protection domain
 * whose permissions come from the current security policy. It then loads
 * com.sap.engine.core.Framework through the core loader, constructs it with the frame loader and
 * calls its start method. The Boolean result, or false on any handled failure, goes to setResult,
 * and the loaded class is kept statically for shutdown.
 */
package com.sap.engine.boot;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.Properties;

public class FrameThread implements Runnable {

  /**
   * Set by the latest run and read by shutdown, so it refers to the Framework class of the most
   * recent boot.
   */
  private static Class frameClass;
  private StartFrame frame;

  public FrameThread(StartFrame frame) {
    this.frame = frame;
  }

  public void run() {

    Object obj;
    Boolean result;
    Constructor constructor;
    Method method;
    CodeSource codeSource = null;
    PermissionCollection pc = null;

    try {
      ClassLoader systemLoader = getClass().getClassLoader();
      Policy policy = Policy.getPolicy();
      try {
        // substring(2) drops the first two characters, which for the default "./bin/system/" is
        // the leading "./"; the rest becomes a file URL for a code source with no certificates.
        codeSource = new CodeSource(new File(frame.getFrameDir().substring(2)).toURL(), (Certificate[]) null);
      } catch (MalformedURLException muex) {
        System.out.println("Error - ID:000005. Error in loading com.sap.engine.core.Framework class. Can't create CodeSource for " + frame.getFrameDir() + " directory, because of uncorrect url. " + muex.getMessage());
        frame.setResult(false);
        return;
      }

      pc = policy.getPermissions(codeSource);

      FrameClassLoader mainLoader = new FrameClassLoader(systemLoader, frame.getFrameDir(), new ProtectionDomain(codeSource, pc));

      //its for starting Framework
      codeSource = null;
      pc = null;

      try {
        codeSource = new CodeSource(new File(frame.getCoreDir().substring(2)).toURL(), (Certificate[]) null);
      } catch (MalformedURLException muex) {
        System.out.println("Error - ID:000006. Error in loading com.sap.engine.core.Framework class. Can't create CodeSource for " + frame.getCoreDir() + " directory, because of uncorrect url. " + muex.getMessage());
        frame.setResult(false);
        return;
      }

      pc = policy.getPermissions(codeSource);

      CoreClassLoader coreLoader = new CoreClassLoader(mainLoader, frame.getCoreDir(), frame.getCoreLibraryDir(), new ProtectionDomain(codeSource, pc));
      // Set before the load so that the Framework class and the code it runs see the core loader
      // as this thread's context loader.
      Thread.currentThread().setContextClassLoader(coreLoader);

      frameClass = coreLoader.loadClass("com.sap.engine.core.Framework");

      Class[] classParameters = {ClassLoader.class};
      // Framework needs a public constructor taking a single ClassLoader; without one the
      // NoSuchMethodException branch reports a different version.
      constructor = frameClass.getConstructor(classParameters);
      Object[] objectParameters = {mainLoader};
      obj = constructor.newInstance(objectParameters);

      method = frameClass.getDeclaredMethod("start", null);
      result = (Boolean) method.invoke(obj, null);
      frame.setResult(result.booleanValue());
    } catch (ClassNotFoundException cnfException) {
      System.out.println("Error - ID:000000. Error in loading com.sap.engine.core.Framework class. Class not found.");
      frame.setResult(false);
    } catch (InstantiationException iException) {
      System.out.println("Error - ID:000001. Error in loading com.sap.engine.core.Framework class. Can't instantiate class.");
      frame.setResult(false);
    } catch (IllegalAccessException iaException) {
      System.out.println("Error - ID:000002. Error in loading framework. Can't access method of com.sap.engine.core.Framework class.");
      frame.setResult(false);
    } catch (NoSuchMethodException nsmException) {
      System.out.println("Error - ID:000003. Error in loading framework. Different version of com.sap.engine.core.Framework class.");
      frame.setResult(false);
    } catch (InvocationTargetException itException) {
      System.out.println("Error - ID:000004. System is halted. Exception is:");
      itException.getTargetException().printStackTrace();
      frame.setResult(false);
    } catch (OutOfMemoryError o) {
      // Running out of memory ends the whole JVM with exit code 666, after a best-effort stack
      // trace.
      try {
        o.printStackTrace();
      } finally {
        System.exit(666);
      }
    }
  }

  public static void shutdown() {
    try {
      // shutDown is invoked with a null target, so it must be static, and its Boolean result is
      // not used; if no run has set frameClass yet, the resulting exception is only printed.
      Method m_shutdown = frameClass.getDeclaredMethod("shutDown", new Class[]{Properties.class});
      Boolean res = (Boolean) m_shutdown.invoke(null, new Object[]{new Properties()});
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
