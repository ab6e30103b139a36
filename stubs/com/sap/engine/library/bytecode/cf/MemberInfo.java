/*
 * Stand-in for the bytecode library (com.sap.engine.library.bytecode.cf), handing on to ASM:
 * a field or method of a class.
 */
package com.sap.engine.library.bytecode.cf;

public abstract class MemberInfo {

  public abstract String getName();

  public abstract String getDescriptor();
}
