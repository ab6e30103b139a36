package com.sap.engine.boot;

import com.sap.engine.boot.coverage.ClassByteCodeModifier;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.security.ProtectionDomain;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Loads classes from the jar files of a directory, defining them in the loader's protection domain.
 * The class bytes pass first through the registered coverage modifier, or through the coverage
 * modifier itself when tracing is on.
 */
public class FileClassLoader extends ClassLoader {

  /**
   * Set once the engine's logging is up; before that log() reports nothing.
   */
  protected static boolean logStarted = false;

  /**
   * Static, so turning it on affects every loader, and nothing turns it off.
   */
  private static boolean useTracing = false;

  protected ClassLoader parent;
  private String name;
  private ProtectionDomain domain;
  /**
   * Searched in the order the jars were added; the first jar holding the class wins.
   */
  private Vector jars = new Vector();

  public FileClassLoader(ClassLoader parent, String name) {
    this(parent, name, null);
  }

  public FileClassLoader(ClassLoader parent, String name, ProtectionDomain domain) {
    super(parent);
    this.parent = parent;
    this.name = name;
    this.domain = domain;
  }

  /**
   * Passes the class bytes of every loader through ModificationFactory's coverage modifier.
   */
  public static void setUseTracing() {
    useTracing = true;
  }

  /**
   * The *.jar files of the directory, or null when it is missing or cannot be read.
   */
  public File[] getJarFiles(String directoryName) {
    return new File(directoryName).listFiles(new FileFilter() {
      public boolean accept(File file) {
        return file.isFile() && file.getName().endsWith(".jar");
      }
    });
  }

  /**
   * A null array, as getJarFiles gives for a missing directory, throws here. A jar that cannot be
   * opened is skipped, and its error shows only once logStarted is set.
   */
  public void addJars(File[] jarFiles) {
    for (int i = 0; i < jarFiles.length; i++) {
      try {
        jars.add(new JarFile(jarFiles[i]));
      } catch (IOException e) {
        log(FileClassLoader.class, "addJars(" + jarFiles[i] + ")", e);
      }
    }
  }

  protected Class findClass(String className) throws ClassNotFoundException {
    // For example, "a.b.C" becomes the entry "a/b/C.class".
    String entryName = className.replace('.', '/') + ".class";
    for (int i = 0; i < jars.size(); i++) {
      JarFile jar = (JarFile) jars.get(i);
      JarEntry entry = jar.getJarEntry(entryName);
      if (entry == null) {
        continue;
      }
      byte[] bytes;
      try {
        bytes = read(jar.getInputStream(entry));
        // With tracing on, the registered modifier is bypassed, not chained.
        if (useTracing) {
          bytes = ModificationFactory.getModificator(this).modify(bytes, className);
        } else {
          bytes = ClassByteCodeModifier.modify(className, bytes, 0, bytes.length);
        }
      } catch (Exception e) {
        // A read or modify failure ends the search: later jars are not tried, and the cause is
        // kept.
        throw new ClassNotFoundException(className, e);
      }
      // With a null domain, as the two-argument constructor leaves it, defineClass uses the
      // default domain.
      return defineClass(className, bytes, 0, bytes.length, domain);
    }
    throw new ClassNotFoundException(className);
  }

  /**
   * The stream is closed even when reading fails.
   */
  private static byte[] read(InputStream in) throws IOException {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int count;
      while ((count = in.read(buffer)) != -1) {
        bytes.write(buffer, 0, count);
      }
      return bytes.toByteArray();
    } finally {
      in.close();
    }
  }

  /**
   * Prints the exception once logging is started.
   *
   * @return  true if the exception was logged
   */
  public boolean log(Class classLocation, String subLocation, Exception rootException) {
    // Exceptions reported before logging starts are dropped, not queued.
    if (!logStarted) {
      return false;
    }
    System.err.println(classLocation.getName() + "." + subLocation + ":");
    rootException.printStackTrace();
    return true;
  }

  public String toString() {
    return name;
  }

}
