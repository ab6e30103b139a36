/*
 * Loads the frame jars itself and puts the core library jars in a separate parent loader named
 * library:core_lib, created between it and the given parent. If getJarFiles returns null for the
 * frame directory, the constructor logs an IllegalArgumentException and throws it. The core
 * library directory is optional and is skipped when it yields no jars.
 */
package com.sap.engine.boot;

import java.io.File;
import java.security.ProtectionDomain;

/**
 *  Class CoreClassLoader this class loader loads core libs of FRAME
 */

public final class CoreClassLoader extends FileClassLoader {

  private FileClassLoader coreLibraryLoader = null;

  CoreClassLoader(ClassLoader parent, String directoryName, String coreLibraryDir, ProtectionDomain domain) {
    super(new FileClassLoader(parent, "library:core_lib"), "Core ClassLoader", domain);

    // getParent returns the intermediate loader built in the super call; it is kept so
    // getCoreLibraryLoader can expose it.
    coreLibraryLoader = (FileClassLoader)(getParent());

    File[] jarFiles = null;

    jarFiles = getJarFiles(directoryName);

    if (jarFiles == null) {
      IllegalArgumentException exception = new IllegalArgumentException("ID000006:Directory with frame jar is wrong");
      log(CoreClassLoader.class, "CoreClassLoader(" + directoryName + ")", exception);
      throw exception;
    }
    addJars(jarFiles);

    jarFiles = getJarFiles(coreLibraryDir);

    if (jarFiles != null) {
      coreLibraryLoader.addJars(jarFiles);
    }
  }

  public FileClassLoader getCoreLibraryLoader() {
    return coreLibraryLoader;
  }
}
