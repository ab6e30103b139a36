/*
 * Stand-in for the bytecode library (com.sap.engine.library.bytecode.cf), handing on to ASM:
 * the code of a method.
 */
package com.sap.engine.library.bytecode.cf;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

public class CodeAttribute {

  private final MethodNode method;

  CodeAttribute(MethodNode method) {
    this.method = method;
  }

  /**
   * Puts the first count instructions of code before the method's first instruction.
   */
  public void insertAtStart(Instruction[] code, int count) {
    InsnList list = new InsnList();
    for (int i = 0; i < count; i++) {
      Instruction instruction = code[i];
      if (instruction.opcode == Opcodes.LDC) {
        list.add(new LdcInsnNode(instruction.operand));
      } else if (instruction.opcode == Opcodes.INVOKESTATIC) {
        CPInfo member = (CPInfo) instruction.operand;
        list.add(new MethodInsnNode(Opcodes.INVOKESTATIC, member.owner, member.name, member.descriptor, false));
      } else {
        throw new IllegalArgumentException("Opcode " + instruction.opcode + " is not supported.");
      }
    }
    method.instructions.insert(list);
  }
}
