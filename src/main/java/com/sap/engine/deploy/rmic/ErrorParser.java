package com.sap.engine.deploy.rmic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads what javac writes to its error stream and prints the error lines.
 */
public class ErrorParser
{
  /**
   * Reads the stream to its end; prints the lines that report errors, or every line when debug is
   * true.
   */
  public void parse(InputStream errors, boolean debug) throws IOException
  {
    BufferedReader reader = new BufferedReader(new InputStreamReader(errors));
    String line;
    while ((line = reader.readLine()) != null)
    {
      // The match is case-sensitive and on any substring, so "1 error" and "errors" lines both
      // print, but "Error" does not.
      if (debug || line.indexOf("error") != -1)
      {
        System.out.println(line);
      }
    }
    // Closing the reader also closes the stream that was passed in.
    reader.close();
  }
}
