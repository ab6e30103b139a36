/*
 * Sets up the boot environment from command-line arguments and local files, then keeps the
 * framework running in a loop that reboots it on request. The constructor settles the frame,
 * kernel and core library directories and may replace System.in with a pumped stream. It also
 * enables coverage filtering when a filter properties file exists. work starts a FrameThread per
 * boot and waits on this object until that thread calls setResult; a true result means reboot, and
 * false ends the loop.
 */
package com.sap.engine.boot;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

final class StartFrame {

  private static final String MODIFICATION_FILE = ".." + File.separator + "coverage.runtime.filter.properties";
  private static final String MODIFICATION_FILE_OLD = "modification.properties";
  private static final String MODIFICATION_PROPERTY = "modification";
  
  private static FrameThread frameThread;

  private String frameDir;
  private String coreDir;
  private String coreLibraryDir;
  private boolean working = true;

  StartFrame(String[] args) {

  try {
      Class.forName("com.sap.engine.system.naming.provider.ResolverManager");
   }
   catch (Throwable t) {
       System.out.println("Warning: Naming resolver manager class cannot be instantiated due to : " + t.toString());
   } 

    new BootScriptProcessor().processIfAny();

    String separator = File.separator;
    frameDir = "." + separator + "bin" + separator + "system" + separator;
    coreDir = "." + separator + "bin" + separator + "kernel" + separator;
    coreLibraryDir = "." + separator + "bin" + separator + "core_lib" + separator;

    // Later arguments win. "jars=" replaces the frame directory and "kernel=" the kernel
    // directory, while the core library directory has no override.
    for (int i = 0; i < args.length; i++) {
      if (args[i].startsWith("jars=")) {
        frameDir = args[i].substring(5);
      } else if (args[i].startsWith("kernel=")) {
        coreDir = args[i].substring(7);
      }
    }

    // Only the frame directory is given a trailing separator; the kernel directory is used as
    // given.
    if (!frameDir.endsWith(File.separator)) {
      frameDir = frameDir + File.separator;
    }

    if (!SystemProperties.getBoolean("redirect.input")) {
      PipedSystemInputStream pis = new PipedSystemInputStream();
      pis.start();
    }
    
    File file = new File(MODIFICATION_FILE);
    File file_old = new File(MODIFICATION_FILE_OLD);
    
    // The newer file takes precedence and always enables filtering with the static modifier
    // registered. The older file is used only when it exists alone and its "modification" property
    // equals "true" in any case; it then enables tracing instead of registering the modifier.
    if (file.exists()) {
      Properties props = readProps(file); 
      ModificationFactory.init(props, true);
    }
    else if (file_old.exists()) {
      Properties props = readProps(file_old);
      String propertyValue = props.getProperty(MODIFICATION_PROPERTY);
      if (propertyValue != null && propertyValue.trim().equalsIgnoreCase("true")) {
        ModificationFactory.init(props, false);
        FileClassLoader.setUseTracing();
      }
    }
  }

  private Properties readProps(File file) {
    FileInputStream in = null;
    try {
      in = new FileInputStream(file);
      Properties props = new Properties();
      props.load(in);
    
      return props;
    }catch (IOException e) {
      // The message always names the new file, even when the old one was read. A failed read
      // returns no properties.
      System.out.println("Warning: Modification properties file \"" + MODIFICATION_FILE + "\" cannot be read !");
    }
    finally {
      try {
        in.close();
      }catch (Exception e) {
      } 
    }
    
    return new Properties();
  }


  public void work() {
    while (working) {
      frameThread = new FrameThread(this);
      // The thread is started while this monitor is held, so its synchronized setResult cannot
      // notify before wait has begun.
      synchronized (this) {
        new Thread(frameThread).start();
        try {
          wait();
        } catch (InterruptedException iException) {
          // An interrupt stops the loop without a reboot.
          working = false;
        }
        if (working) {                
          SystemProperties.setProperty("INQMY_SERVER_REBOOTED", "YES");
          System.out.println("System down. Rebooting");
          System.gc();
        }
      }
    }
  }

  public String getFrameDir() {
    return frameDir;
  }

  public String getCoreDir() {
    return coreDir;
  }

  public String getCoreLibraryDir() {
    return coreLibraryDir;
  }

  public synchronized void setResult(boolean result) {
    working = result;
    notify();
  }

  public static void shutdown() {
    FrameThread.shutdown();
  }

}
