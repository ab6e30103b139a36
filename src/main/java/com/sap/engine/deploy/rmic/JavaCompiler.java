/*
 * Collects Java source files and runs the external javac on them as one child process. addClass
 * records a class name and its .java path under a given directory, and compile passes every
 * recorded file. compileAll instead takes every .java file listed in one directory. Both build the
 * same encoding, class path and output options, pass the error stream to ErrorParser, and turn a
 * nonzero exit code into IOException. delete removes the recorded sources, and clear forgets them.
 */
package com.sap.engine.deploy.rmic;

import com.sap.engine.boot.SystemProperties;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

// Provides batch compilation of Java source files with javac.

public class JavaCompiler
{
  /**
   * files and classes grow in step: index i of files is the source path for the class name at
   * index i of classes.
   */
  private Vector files = new Vector();
  private Vector classes = new Vector();
  private String classPath;
  private String destination = null;

  /**
   * takes the classpath for the compiler
   */
  public JavaCompiler(String classpath)
  {
    this.classPath = classpath;
  }

  public String[] getClasses()
  {
    String[] result = new String[classes.size()];
    classes.copyInto(result);
    return result;
  }

  public String[] getClassFileNames()
  {
    String[] result = new String[files.size()];
    files.copyInto(result);
    return result;
  }
  /**
   * Addes class source for batch compilation
   */
  public void addClass(String destDir, String className)
  {
    // Duplicates are detected by class name only, so adding the same class under another directory
    // keeps the first path.
    if (classes.contains(className)) return;

    // For destDir /tmp/gen and className a.b.C on a slash separator, this gives
    // /tmp/gen/a/b/C.java.
    String fileName = destDir + File.separatorChar + className.replace('.', File.separatorChar) + ".java";
    files.addElement(fileName);
    classes.addElement(className);
  }

  /**
   * Sets classpath for javac
   */
  public void setClassPath(String classpath)
  {
    this.classPath = classpath;
  }

  /**
   * compiles the classes
   */
  public void compile() throws java.io.IOException
  {
    Runtime r = Runtime.getRuntime();

    if (files.size() == 0) return;
    // Seven fixed arguments come before the file names: javac, then -encoding, -classpath and -d,
    // each followed by its value.
    String[] cmd = new String[files.size() + 7];
    String quote = "";
    cmd[0] = "javac";
    cmd[1] = "-encoding";
    cmd[2] = SystemProperties.getProperty("file.encoding");
    cmd[3] = "-classpath";
    // The configured class path comes first, then the running JVM's java.class.path, joined with
    // the platform separator. For example, lib/x.jar on Unix gives lib/x.jar:<java.class.path>.
    // quote is empty, so the arguments go unquoted.
    cmd[4] = quote + classPath + File.pathSeparator + SystemProperties.getProperty("java.class.path") + quote;
    cmd[5] = "-d";
    // Without setDestination, classes are written to the javac process's current directory.
    cmd[6] = quote + ((destination != null) ? destination : ".") + quote;
    for (int i = 0; i < files.size(); i++)
    {
      cmd[i + 7] = quote + (String)files.elementAt(i) + quote;
    }

    Process p = r.exec(cmd);
	System.out.println();
	new ErrorParser().parse(p.getErrorStream(), debug);
    // exitValue throws IllegalThreadStateException while the process runs, so this loop polls
    // until javac ends, then throws if the exit code is nonzero.
    while (true)
    {
      try
      {
        if (p.exitValue() != 0)
        {
          throw new IOException("Error in compiling.");
        }
        break;
      }
      catch(java.lang.IllegalThreadStateException e)
      {
      }
    }

  }

  /**
   * compiles all source files in the given directory
   */
  public void compileAll(String dirName) throws java.io.IOException
  {
    Runtime r = Runtime.getRuntime();

    Vector sources = new Vector();
    // Only direct entries ending in .java are taken; subdirectories are not searched.
    String[] names = new File(dirName).list();
    for (int i = 0; i < names.length; i++)
    {
      if (names[i].endsWith(".java")) sources.addElement(dirName + File.separator + names[i]);
    }
    // Does nothing when the directory holds no source files.
    if (sources.size() == 0) return;
    String[] cmd = new String[sources.size() + 7];
    String quote = "";
    cmd[0] = "javac";
    cmd[1] = "-encoding";
    cmd[2] = SystemProperties.getProperty("file.encoding");
    cmd[3] = "-classpath";
    cmd[4] = quote + classPath + File.pathSeparator + SystemProperties.getProperty("java.class.path") + quote;
    cmd[5] = "-d";
    cmd[6] = quote + ((destination != null) ? destination : ".") + quote;
    for (int i = 0; i < sources.size(); i++)
    {
      cmd[i + 7] = (String)sources.elementAt(i);
    }

    Process p = r.exec(cmd);
//print begin
    for (int i = 0; i < cmd.length; i++)
    {
      // Echoes the command to standard output with its parts run together, after the process has
      // started.
      System.out.print(cmd[i]);
    }
    System.out.println();
//print end

    new ErrorParser().parse(p.getErrorStream(), debug);
    while (true)
    {
      try
      {
        if (p.exitValue() != 0)
        {
          throw new IOException("Error in compiling.");
        }
        break;
      }
      catch (java.lang.IllegalThreadStateException e)
      {
      }
    }

  }

  /**
   * Deletes only the recorded .java paths. The name lists stay, so contains still reports those
   * classes until clear is called.
   */
  public void delete()
  {
    for (int i = 0; i < files.size(); i++)
    {
      new File((String)files.elementAt(i)).delete();
    }
  }

  public boolean contains(String className)
  {
    return classes.contains(className);
  }

  /**
   * Also resets the class path to empty but keeps the destination, so a later compile starts its
   * class path with the separator.
   */
  public void clear()
  {
    files = new Vector();
    classes = new Vector();
    classPath = "";
  }

  /**
   * Setting the destination of the compiled class files
   * @param des - full destination path
   */
  public void setDestination(String des)
  {
    destination=des;
  }
  /**
   * Read once, from the debug system property, when the class loads.
   */
  private static boolean debug = SystemProperties.getBoolean("debug") ;
}
