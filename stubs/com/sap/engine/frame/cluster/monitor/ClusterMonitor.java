/*
 * Stand-in for the engine kernel's cluster API (com.sap.engine.frame.cluster.monitor): the cluster
 * as one node.
 */
package com.sap.engine.frame.cluster.monitor;

public class ClusterMonitor {

  private ClusterElement currentParticipant = new ClusterElement(1);

  public ClusterElement getCurrentParticipant() {
    return currentParticipant;
  }
}
