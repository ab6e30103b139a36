/*
 * Stand-in for the bytecode library (com.sap.engine.library.bytecode.cf), handing on to ASM:
 * writes a class file; the maximum stack is computed again, the stack map frames are kept, which
 * stays valid for code inserted at a method's start that leaves the stack as it found it.
 */
package com.sap.engine.library.bytecode.cf;

import org.objectweb.asm.ClassWriter;

public class CFSerializer {

  /**
   * The loader of the class is not needed to write it.
   */
  public byte[] serializeToByteArray(ClassFile cf, ClassLoader loader) {
    ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
    cf.node.accept(writer);
    return writer.toByteArray();
  }
}
