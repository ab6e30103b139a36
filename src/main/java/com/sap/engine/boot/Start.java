package com.sap.engine.boot;

/**
 * Starts the engine from the working directory: runs StartFrame until the framework stops without
 * asking for a reboot, then ends the JVM, since the System.in pump thread would keep it alive.
 */
public class Start {

  public static void main(String[] args) {
    // The hook also runs on the System.exit below, so StartFrame.shutdown is called after work()
    // returns too.
    Runtime.getRuntime().addShutdownHook(new Thread("Shutdown Hook") {
      public void run() {
        StartFrame.shutdown();
      }
    });
    new StartFrame(args).work();
    System.exit(0);
  }

}
