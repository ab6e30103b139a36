/*
 * Wraps an input stream and passes each byte returned by the read methods into an MD5Hash, so
 * hash() yields the digest of the data read so far.
 */
package com.sap.engine.lib.io;

import com.sap.engine.lib.io.hash.MD5Hash;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class HashInputStream extends FilterInputStream{
  // data fields
  private MD5Hash hash = new MD5Hash();
  
  // constructors
  public HashInputStream(InputStream is) {
    super(is);
  }
  
  // interface method implementation
  public int read() throws IOException{
    int data;
    
    if ((data = in.read()) == -1) {
      return -1;
    }else {
      hash.updateHash(data);
      return data;
    }
  }
  
  public int read(byte[] bytes) throws IOException{
    int count;
    // Calls in directly with the whole array, so the bytes are hashed once here.
    if ((count = in.read(bytes, 0, bytes.length)) == -1) {
      return -1;
    }else {
      hash.updateHash(bytes, 0, count);
      return count;
    }
  }
  
  public int read(byte[] bytes, int offset, int length) throws IOException{
    int count;
    
    // At end of stream (-1) nothing is hashed, and a count of 0 hashes an empty range.
    if ((count = in.read(bytes, offset, length)) == -1) {
      return -1;
    }else {
      hash.updateHash(bytes, offset, count);
      return count;
    }
  }
  
  public byte[] hash() {
    return hash.getHash();
  }
}
