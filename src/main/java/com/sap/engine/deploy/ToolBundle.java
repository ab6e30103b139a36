package com.sap.engine.deploy;

/**
 * The deploy tools' messages, by key.
 */
public class ToolBundle {

  /**
   * The key with its argument.
   */
  public static String getResourceString(String key, String argument) {
    // There is no lookup: "x" and "y" give "x y", and a null argument gives "x null".
    return key + " " + argument;
  }
}
