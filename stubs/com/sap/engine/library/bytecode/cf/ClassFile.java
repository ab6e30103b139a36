/*
 * Stand-in for the bytecode library (com.sap.engine.library.bytecode.cf), handing on to ASM:
 * a parsed class.
 */
package com.sap.engine.library.bytecode.cf;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

public class ClassFile {

  final ClassNode node;

  ClassFile(ClassNode node) {
    this.node = node;
  }

  /**
   * The internal name, with '/' between the package names.
   */
  public String getName() {
    return node.name;
  }

  public boolean isInterface() {
    return (node.access & Opcodes.ACC_INTERFACE) != 0;
  }

  public MethodInfo[] getMethodsArray() {
    MethodInfo[] methods = new MethodInfo[node.methods.size()];
    for (int i = 0; i < methods.length; i++) {
      methods[i] = new MethodInfo(node.methods.get(i));
    }
    return methods;
  }

  public CPInfo createCPInfoClass(String internalName) {
    return new CPInfo(internalName, null, null);
  }

  public CPInfo createCPInfoMemberRef(int tag, CPInfo classInfo, String name, String descriptor) {
    return new CPInfo(classInfo.owner, name, descriptor);
  }
}
