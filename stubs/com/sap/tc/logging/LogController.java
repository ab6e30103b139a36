/*
 * Stand-in for the logging library (com.sap.tc.logging): what a Location and a Category share, a
 * name and a severity threshold. The threshold is WARNING unless the system property
 * com.sap.tc.logging.severity gives another number (100 debug to 500 error). Records go to
 * System.err.
 */
package com.sap.tc.logging;

import java.text.MessageFormat;

public abstract class LogController {

  protected String name;
  protected int severity = Integer.getInteger("com.sap.tc.logging.severity", Severity.WARNING).intValue();

  protected LogController(String name) {
    this.name = name;
  }

  public boolean beLogged(int severity) {
    return severity >= this.severity;
  }

  public boolean beDebug() {
    return beLogged(Severity.DEBUG);
  }

  public boolean bePath() {
    return beLogged(Severity.PATH);
  }

  public boolean beInfo() {
    return beLogged(Severity.INFO);
  }

  public boolean beWarning() {
    return beLogged(Severity.WARNING);
  }

  public boolean beError() {
    return beLogged(Severity.ERROR);
  }

  /**
   * Writes one record when the severity passes the threshold; {0}-style arguments are formatted with
   * MessageFormat.
   */
  protected void write(int severity, String subLocation, String message, Object[] args, Throwable t) {
    if (!beLogged(severity)) {
      return;
    }
    StringBuffer record = new StringBuffer();
    record.append(Severity.toString(severity)).append(' ').append(name);
    if (subLocation != null && subLocation.length() > 0) {
      record.append(" [").append(subLocation).append(']');
    }
    record.append(": ");
    if (message != null) {
      record.append(args == null ? message : MessageFormat.format(message, args));
    }
    synchronized (System.err) {
      System.err.println(record.toString());
      if (t != null) {
        t.printStackTrace(System.err);
      }
    }
  }
}
