/*
 * Signals that a destination could not be reached, optionally carrying the exceptions from each
 * failed attempt. When that array is set, both printStackTrace overloads print this exception's
 * string followed by each nested trace instead of its own trace, and getMessage appends every
 * nested exception's string.
 */
package com.sap.engine.interfaces.cross;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

public class DestinationException extends IOException {
  private Exception[] exceptions;

  public DestinationException(String message) {
    super(message);
  }

  public DestinationException(String message, Exception[] exceptions) {
    super(message);
    this.exceptions = exceptions;
  }

  public void printStackTrace(PrintWriter out) {
    if (exceptions != null) {
      synchronized(out) {
        // Throwable.toString uses the message, so this line already lists the nested exceptions
        // before their traces.
        out.println(this);
        for (int i = 0; i < exceptions.length; i++) {
          exceptions[i].printStackTrace(out);
        }
        return;
      }
    } else {
      super.printStackTrace(out);
    }
  }

  public void printStackTrace(PrintStream out) {
    if (exceptions != null) {
      synchronized(out) {
        out.println(this);
        for (int i = 0; i < exceptions.length; i++) {
          exceptions[i].printStackTrace(out);
        }
        return;
      }
    } else {
      super.printStackTrace(out);
    }
  }

  public String getMessage() {
    if (exceptions == null) {
      return super.getMessage();
    } else {
      StringBuffer buffer = new StringBuffer(super.getMessage());
      // With message "m" and two nested exceptions, the result is "m", this header, then each
      // nested string ending in CRLF.
      buffer.append("\n\tNested exceptions are: \n\t");
      for (int i = 0; i < exceptions.length; i++) {
        buffer.append(exceptions[i].toString());
        buffer.append("\r\n");
      }
      return buffer.toString();
    }
  }
}
