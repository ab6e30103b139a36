/*
 * Stand-in for the engine's shell (com.sap.engine.interfaces.shell): a console command that a
 * service registers.
 */
package com.sap.engine.interfaces.shell;

import java.io.InputStream;
import java.io.OutputStream;

public interface Command {

  public String getName();

  public void exec(Environment env, InputStream is, OutputStream os, String[] params);
}
