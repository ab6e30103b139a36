package com.sap.engine.boot.coverage;

/**
 * Holds the modifier that the engine's class loaders pass class bytes through.
 */
public class ClassByteCodeModifier {

  private static IClassModifier modifier = null;

  public static void setByteCodeModifier(IClassModifier classModifier) {
    modifier = classModifier;
  }

  /**
   * The bytes as the registered modifier rewrites them, or unchanged when none is registered.
   */
  public static byte[] modify(String className, byte[] classData, int off, int len) {
    // Read once into a local, so a concurrent setByteCodeModifier(null) cannot clear it between
    // the check and the call.
    IClassModifier current = modifier;
    if (current == null) {
      // The whole array comes back even when off and len cover only part of it.
      return classData;
    }
    return current.modify(className, classData, off, len);
  }

}
