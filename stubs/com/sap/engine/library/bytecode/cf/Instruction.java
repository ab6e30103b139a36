/*
 * Stand-in for the bytecode library (com.sap.engine.library.bytecode.cf), handing on to ASM:
 * one instruction with its operand.
 */
package com.sap.engine.library.bytecode.cf;

public class Instruction {

  final int opcode;
  final Object operand;

  Instruction(int opcode, Object operand) {
    this.opcode = opcode;
    this.operand = operand;
  }
}
