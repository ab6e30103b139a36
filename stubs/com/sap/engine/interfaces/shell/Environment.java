/*
 * Stand-in for the engine's shell (com.sap.engine.interfaces.shell): the shell session a command
 * runs in.
 */
package com.sap.engine.interfaces.shell;

public interface Environment {
}
