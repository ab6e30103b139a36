/*
 * Stand-in for the bytecode library (com.sap.engine.library.bytecode.cf), handing on to ASM:
 * reads a class file.
 */
package com.sap.engine.library.bytecode.cf;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

public class CFParser {

  /**
   * The loader of the class is not needed to read it.
   */
  public ClassFile parse(byte[] classData, ClassLoader loader) {
    ClassNode node = new ClassNode();
    new ClassReader(classData).accept(node, 0);
    return new ClassFile(node);
  }
}
