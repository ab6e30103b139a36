/*
 * Stand-in for the engine's shell (com.sap.engine.interfaces.shell): where services register their
 * commands.
 */
package com.sap.engine.interfaces.shell;

public interface ShellInterface {

  /**
   * Returns the id under which the commands are registered.
   */
  public int registerCommands(Command[] commands);

  public void unregisterCommands(int id);
}
