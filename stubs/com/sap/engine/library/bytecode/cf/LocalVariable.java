/*
 * Stand-in for the bytecode library (com.sap.engine.library.bytecode.cf), handing on to ASM:
 * a local variable slot of a method.
 */
package com.sap.engine.library.bytecode.cf;

public class LocalVariable {
}
