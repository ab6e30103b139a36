/*
 * Stand-in for the engine kernel (com.sap.engine.core.Framework), the class that FrameThread loads
 * and starts: it says it is up and reads console lines from System.in. "reboot" ends start() with
 * TRUE, so the engine boots again; "shutdown", the end of the input or shutDown() end it with FALSE.
 */
package com.sap.engine.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Framework {

  private static volatile boolean shutDownRequested = false;

  private ClassLoader frameLoader;

  public Framework(ClassLoader frameLoader) {
    this.frameLoader = frameLoader;
  }

  public Boolean start() throws IOException, InterruptedException {
    shutDownRequested = false;
    System.out.println("Engine started with " + frameLoader + ". Type reboot or shutdown.");
    InputStream in = System.in;
    StringBuffer line = new StringBuffer();
    while (!shutDownRequested) {
      // Polled, so that shutDown() is seen while no line is typed.
      if (in.available() <= 0) {
        Thread.sleep(100);
        continue;
      }
      int b = in.read();
      // The System.in pipe marks the end of its source with a 0xFF byte.
      if (b == -1 || b == 0xFF) {
        return Boolean.FALSE;
      }
      if (b != '\n') {
        line.append((char) b);
        continue;
      }
      String command = line.toString().trim();
      line.setLength(0);
      if (command.equals("reboot")) {
        return Boolean.TRUE;
      } else if (command.equals("shutdown")) {
        return Boolean.FALSE;
      } else if (command.length() > 0) {
        System.out.println("Unknown command: " + command);
      }
    }
    return Boolean.FALSE;
  }

  public static Boolean shutDown(Properties properties) {
    shutDownRequested = true;
    return Boolean.TRUE;
  }
}
