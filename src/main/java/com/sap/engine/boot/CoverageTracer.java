package com.sap.engine.boot;

/**
 * Called at the start of every instrumented method with the method's index in the coverage tree.
 */
public class CoverageTracer {

  public static void methodStart(int index) {
    // Runs on each entry to an instrumented method, with the index that CoverageMethodModifier put
    // before the call.
    ModificationFactory.nodes.get(index).increase();
  }

}
