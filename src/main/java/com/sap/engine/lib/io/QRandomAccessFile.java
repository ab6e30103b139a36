/*
 * Declares a random-access file type with no implementation: the read, write, seek, length and
 * close operations of a file with a pointer, plus every DataInput and DataOutput method.
 * Subclasses supply all the behavior. The constructors take a file name or File and an access mode
 * but store neither.
 */
package com.sap.engine.lib.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class QRandomAccessFile
  implements DataOutput, DataInput {

  /**
   * Leaves name and mode unused, so a subclass constructor has to do any opening of the file
   * itself.
   */
  public QRandomAccessFile(String name, String mode) throws FileNotFoundException {
  }
  public QRandomAccessFile(File file, String mode) throws IOException {    
    // Passes the File's path to the String constructor; a null file fails here with a
    // NullPointerException.
    this(file.getPath(), mode);
  }

  /**
   * The reading, writing and positioning methods below are abstract, so their results and error
   * cases depend entirely on the subclass.
   */
  public abstract int read() throws IOException;
  public abstract int read(byte b[], int off, int len) throws IOException;
  public abstract int read(byte b[]) throws IOException;
  public abstract void readFully(byte b[]) throws IOException;
  public abstract void readFully(byte b[], int off, int len) throws IOException;
  public abstract int skipBytes(int n) throws IOException;

  public abstract void write(int b) throws IOException;
  public abstract void write(byte b[]) throws IOException;
  public abstract void write(byte b[], int off, int len) throws IOException;

  public abstract long getFilePointer() throws IOException;
  public abstract void seek(long pos) throws IOException;
  public abstract long length() throws IOException;
  public abstract void setLength(long newLength) throws IOException;

  public abstract void close() throws IOException;

  public abstract boolean readBoolean() throws IOException;
  public abstract byte readByte() throws IOException;
  public abstract int readUnsignedByte() throws IOException;
  public abstract short readShort() throws IOException;
  public abstract int readUnsignedShort() throws IOException;
  public abstract char readChar() throws IOException;
  public abstract int readInt() throws IOException;
  public abstract long readLong() throws IOException;
  public abstract float readFloat() throws IOException;
  public abstract double readDouble() throws IOException;
  public abstract String readLine() throws IOException;
  public abstract String readUTF() throws IOException;

  public abstract void writeBoolean(boolean v) throws IOException;
  public abstract void writeByte(int v) throws IOException;
  public abstract void writeShort(int v) throws IOException;
  public abstract void writeChar(int v) throws IOException;
  public abstract void writeInt(int v) throws IOException;
  public abstract void writeLong(long v) throws IOException;
  public abstract void writeFloat(float v) throws IOException;
  public abstract void writeDouble(double v) throws IOException;
  public abstract void writeBytes(String s) throws IOException;
  public abstract void writeChars(String s) throws IOException;
  public abstract void writeUTF(String str) throws IOException;
}
