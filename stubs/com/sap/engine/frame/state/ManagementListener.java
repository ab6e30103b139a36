/*
 * Stand-in for the engine kernel's service API (com.sap.engine.frame.state): a listener of
 * management events.
 */
package com.sap.engine.frame.state;

public interface ManagementListener {
}
