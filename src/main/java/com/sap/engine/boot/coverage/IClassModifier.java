package com.sap.engine.boot.coverage;

/**
 * Rewrites the bytes of a class before its loader defines it.
 */
public interface IClassModifier {

  /**
   * FileClassLoader always passes the whole array, with off 0 and len its length.
   */
  public byte[] modify(String className, byte[] classData, int off, int len);

}
