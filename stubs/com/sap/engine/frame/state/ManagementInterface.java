/*
 * Stand-in for the engine kernel's service API (com.sap.engine.frame.state): the management view a
 * service registers.
 */
package com.sap.engine.frame.state;

public interface ManagementInterface {
}
