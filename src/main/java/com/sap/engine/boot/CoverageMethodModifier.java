/*
 * Rewrites a method so that its body first pushes the coverage index and then calls the static
 * method that the methodStart constant-pool entry refers to.
 */
package com.sap.engine.boot;

import com.sap.engine.library.bytecode.cf.CFFactory;
import com.sap.engine.library.bytecode.cf.CPInfo;
import com.sap.engine.library.bytecode.cf.ClassFile;
import com.sap.engine.library.bytecode.cf.Instruction;
import com.sap.engine.library.bytecode.cf.MethodInfo;

/**
 * Puts at the start of a method the call CoverageTracer.methodStart(index).
 */
public class CoverageMethodModifier {

  /**
   * Opcodes of the JVM instruction set: ldc and invokestatic.
   */
  private static final int LDC = 0x12;
  private static final int INVOKESTATIC = 0xb8;

  public void modifyMethod(ClassFile cf, MethodInfo method, int index, Instruction[] buffer, CPInfo methodStart) {
    CFFactory factory = CFFactory.getThreadLocalInstance();
    buffer[0] = factory.createInstruction(LDC, index);
    buffer[1] = factory.createInstruction(INVOKESTATIC, methodStart);
    // Only the first two buffer slots are inserted.
    method.getCodeAttribute().insertAtStart(buffer, 2);
  }

}
