/*
 * Stand-in for the bytecode library (com.sap.engine.library.bytecode.cf), handing on to ASM:
 * a constant pool entry: a class, or a member of a class.
 */
package com.sap.engine.library.bytecode.cf;

public class CPInfo {

  final String owner;
  final String name;
  final String descriptor;

  CPInfo(String owner, String name, String descriptor) {
    this.owner = owner;
    this.name = name;
    this.descriptor = descriptor;
  }
}
