/*
 * Stand-in for the engine kernel's console shell: the commands that services register through
 * ShellInterface, run by name on the console streams.
 */
package com.sap.engine.core;

import com.sap.engine.interfaces.shell.Command;
import com.sap.engine.interfaces.shell.Environment;
import com.sap.engine.interfaces.shell.ShellInterface;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

public class Shell implements ShellInterface, Environment {

  private Hashtable registrations = new Hashtable();
  private int nextId = 0;

  public synchronized int registerCommands(Command[] commands) {
    registrations.put(new Integer(++nextId), commands);
    return nextId;
  }

  public synchronized void unregisterCommands(int id) {
    registrations.remove(new Integer(id));
  }

  /**
   * Runs a typed line: the command's name, then its arguments.
   */
  public void execute(String line, InputStream in, PrintStream out) {
    StringTokenizer tokens = new StringTokenizer(line);
    String name = tokens.nextToken();
    String[] params = new String[tokens.countTokens()];
    for (int i = 0; i < params.length; i++) {
      params[i] = tokens.nextToken();
    }
    Command command = find(name);
    if (command == null) {
      out.println("Unknown command: " + name);
    } else {
      // A failing command is reported on the console, which then reads the next line.
      try {
        command.exec(this, in, out, params);
      } catch (Exception e) {
        e.printStackTrace(out);
      }
      out.flush();
    }
  }

  private synchronized Command find(String name) {
    for (Iterator it = registrations.values().iterator(); it.hasNext();) {
      Command[] commands = (Command[]) it.next();
      for (int i = 0; i < commands.length; i++) {
        if (commands[i].getName().equalsIgnoreCase(name)) {
          return commands[i];
        }
      }
    }
    return null;
  }
}
