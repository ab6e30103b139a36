/*
 * Duplicates each print, println, write, flush and close call onto two print streams, stream1
 * first and then stream2. The superclass is built on stream1, and each overridden method forwards
 * to both streams itself.
 */
package com.sap.engine.boot;

import java.io.PrintStream;

public class DoublePrintStream extends PrintStream {

  protected PrintStream stream1 = null;
  protected PrintStream stream2 = null;

  public DoublePrintStream(PrintStream stream1, PrintStream stream2) {
    super(stream1);
    this.stream1 = stream1;
    this.stream2 = stream2;
  }

  public void flush() {
    stream1.flush();
    stream2.flush();
  }

  /**
   * Closes stream1 before stream2; both are closed by this one call.
   */
  public void close() {
    stream1.close();
    stream2.close();
  }

  /**
   * True if either stream has seen an error; when stream1 reports one, stream2 is not asked.
   */
  public boolean checkError() {
    return stream1.checkError() || stream2.checkError();
  }

  /**
   * Byte writes go to both streams unchanged, so each receives the same bytes in the same order.
   */
  public void write(int b) {
    stream1.write(b);
    stream2.write(b);
  }

  public void write(byte[] buf, int off, int len) {
    stream1.write(buf, off, len);
    stream2.write(buf, off, len);
  }

  public void print(boolean b) {
    stream1.print(b);
    stream2.print(b);
  }

  public void print(char c) {
    stream1.print(c);
    stream2.print(c);
  }

  public void print(int i) {
    stream1.print(i);
    stream2.print(i);
  }

  public void print(long l) {
    stream1.print(l);
    stream2.print(l);
  }

  public void print(float f) {
    stream1.print(f);
    stream2.print(f);
  }

  public void print(double d) {
    stream1.print(d);
    stream2.print(d);
  }

  public void print(char[] s) {
    stream1.print(s);
    stream2.print(s);
  }

  /**
   * A null String is passed on as is, and each PrintStream prints it as the text null.
   */
  public void print(String s) {
    stream1.print(s);
    stream2.print(s);
  }

  public void print(Object obj) {
    stream1.print(obj);
    stream2.print(obj);
  }

  public void println() {
    stream1.println();
    stream2.println();
  }

  public void println(boolean x) {
    stream1.println(x);
    stream2.println(x);
  }

  public void println(char x) {
    stream1.println(x);
    stream2.println(x);
  }

  public void println(int x) {
    stream1.println(x);
    stream2.println(x);
  }

  public void println(long x) {
    stream1.println(x);
    stream2.println(x);
  }

  public void println(float x) {
    stream1.println(x);
    stream2.println(x);
  }

  public void println(double x) {
    stream1.println(x);
    stream2.println(x);
  }

  public void println(char[] x) {
    stream1.println(x);
    stream2.println(x);
  }

  public void println(String x) {
    stream1.println(x);
    stream2.println(x);
  }

  public void println(Object x) {
    stream1.println(x);
    stream2.println(x);
  }
}
