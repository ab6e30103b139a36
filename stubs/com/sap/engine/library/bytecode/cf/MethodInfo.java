/*
 * Stand-in for the bytecode library (com.sap.engine.library.bytecode.cf), handing on to ASM:
 * a method of a parsed class.
 */
package com.sap.engine.library.bytecode.cf;

import org.objectweb.asm.tree.MethodNode;

public class MethodInfo extends MemberInfo {

  final MethodNode node;

  MethodInfo(MethodNode node) {
    this.node = node;
  }

  public String getName() {
    return node.name;
  }

  public String getDescriptor() {
    return node.desc;
  }

  /**
   * Null for an abstract or native method, which has no code.
   */
  public CodeAttribute getCodeAttribute() {
    if (node.instructions.size() == 0) {
      return null;
    }
    return new CodeAttribute(node);
  }
}
