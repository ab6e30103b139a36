/*
 * Stand-in for the engine kernel's cluster API (com.sap.engine.frame.cluster.transport): what a
 * listener hears of the transport suppliers and layers.
 */
package com.sap.engine.frame.cluster.transport;

public interface TransportEventListener {

  public void transportSupplierAdded(String supplierName);

  public void transportSupplierRemoved(String supplierName);
}
