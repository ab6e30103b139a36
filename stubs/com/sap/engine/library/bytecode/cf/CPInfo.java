/*
 * Stand-in for the bytecode library (com.sap.engine.library.bytecode.cf), handing on to ASM:
 * a constant pool entry: a class, or a member of a class.
 */
package com.sap.engine.library.bytecode.cf;

public class CPInfo {

  static final int CONSTANT_CLASS = 7;

  final int tag;
  final String owner;
  final String name;
  final String descriptor;

  CPInfo(int tag, String owner, String name, String descriptor) {
    this.tag = tag;
    this.owner = owner;
    this.name = name;
    this.descriptor = descriptor;
  }
}
