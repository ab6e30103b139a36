package com.sap.engine.boot;

/**
 * The engine's system properties, kept in the JVM's own.
 */
public class SystemProperties {

  public static String getProperty(String key) {
    return System.getProperty(key);
  }

  public static boolean getBoolean(String key) {
    // True only when the property's value is "true", ignoring case; a missing property gives
    // false.
    return Boolean.getBoolean(key);
  }

  public static String setProperty(String key, String value) {
    return System.setProperty(key, value);
  }
}
