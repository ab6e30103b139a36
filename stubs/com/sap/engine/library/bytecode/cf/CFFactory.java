/*
 * Stand-in for the bytecode library (com.sap.engine.library.bytecode.cf), handing on to ASM:
 * creates the parser, the serializer and the pieces of code that the coverage modifier inserts.
 */
package com.sap.engine.library.bytecode.cf;

public class CFFactory {

  private static final ThreadLocal instances = new ThreadLocal();

  public static CFFactory getThreadLocalInstance() {
    CFFactory factory = (CFFactory) instances.get();
    if (factory == null) {
      factory = new CFFactory();
      instances.set(factory);
    }
    return factory;
  }

  public CFParser createCFParser() {
    return new CFParser();
  }

  public CFSerializer createCFSerializer() {
    return new CFSerializer();
  }

  public LocalVariable createLocalVariable(int index) {
    return new LocalVariable();
  }

  /**
   * An instruction with an int operand: ldc of an int constant.
   */
  public Instruction createInstruction(int opcode, int operand) {
    return new Instruction(opcode, new Integer(operand));
  }

  /**
   * An instruction with a constant pool operand: invokestatic of a method reference.
   */
  public Instruction createInstruction(int opcode, CPInfo operand) {
    return new Instruction(opcode, operand);
  }
}
