/*
 * Wraps an output stream, forwards each written byte to it and then feeds the bytes into an
 * MD5Hash, so hash() yields the digest of everything written.
 */
package com.sap.engine.lib.io;

import com.sap.engine.lib.io.hash.MD5Hash;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class HashOutputStream extends FilterOutputStream{
  // data fields
  private MD5Hash hash = new MD5Hash();
  
  // constructors
  public HashOutputStream(OutputStream os) {
    super(os);
  }
  
  // interface method implementation
  public void write(int b) throws IOException{
    out.write(b);
    hash.updateHash(b);
  }
  
  public void write(byte[] bytes) throws IOException{
    int index;
    
    for (index = 0; index < bytes.length; index++) {
      // Writes one byte at a time; the hash is updated only after every write returned, so an
      // exception leaves this array unhashed.
      out.write(bytes[index]);
    }
    hash.updateHash(bytes, 0, index);
  }
  
  public void write(byte[] bytes, int off, int len) throws IOException{
    // The OR is negative if any operand is, which rejects a negative offset or length, an end
    // beyond the array, and an off + len that overflows int.
    if ((off | len | (bytes.length - (len + off)) | (off + len)) < 0) {
      throw new IndexOutOfBoundsException();
    }
    
    for (int i = 0; i < len; i++) {
      out.write(bytes[off + i]);
    }
    hash.updateHash(bytes, off, len);
  }
  
  public byte[] hash() {
    return hash.getHash();
  }
}
