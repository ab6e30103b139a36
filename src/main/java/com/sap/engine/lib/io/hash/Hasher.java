package com.sap.engine.lib.io.hash;

/**
 * A message digest fed byte by byte or in blocks; getHash and writeHash finish it and start anew.
 */
public interface Hasher {

  public void updateHash(int data);

  public void updateHash(byte[] newBuff);

  public void updateHash(byte[] newBuff, int buffStart, int buffLength);

  public byte[] getHash();

  public void writeHash(byte[] target, int offset);

  public void init();

  public void clear();

}
