/*
 * Stand-in for the engine kernel's cluster API (com.sap.engine.frame.cluster.monitor): a node of
 * the cluster and its group.
 */
package com.sap.engine.frame.cluster.monitor;

public class ClusterElement {

  private int groupId;

  ClusterElement(int groupId) {
    this.groupId = groupId;
  }

  public int getGroupId() {
    return groupId;
  }
}
