/*
 * Stand-in for the logging library (com.sap.tc.logging): the severity levels the project passes as
 * numbers.
 */
package com.sap.tc.logging;

public class Severity {

  public static final int DEBUG = 100;
  public static final int PATH = 200;
  public static final int INFO = 300;
  public static final int WARNING = 400;
  public static final int ERROR = 500;

  static String toString(int severity) {
    if (severity >= ERROR) {
      return "Error";
    } else if (severity >= WARNING) {
      return "Warning";
    } else if (severity >= INFO) {
      return "Info";
    } else if (severity >= PATH) {
      return "Path";
    }
    return "Debug";
  }
}
