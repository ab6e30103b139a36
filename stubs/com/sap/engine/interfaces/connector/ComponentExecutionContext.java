/*
 * Stand-in for the connector service's interface (com.sap.engine.interfaces.connector): the
 * execution context of a component, handed in by that service.
 */
package com.sap.engine.interfaces.connector;

public interface ComponentExecutionContext {
}
