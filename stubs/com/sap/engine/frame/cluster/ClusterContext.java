/*
 * Stand-in for the engine kernel's cluster API (com.sap.engine.frame.cluster), for an engine that is
 * a single node: its communication session context with real server sockets, its group, a message
 * context that reaches no other node, and the transport event listeners, which the host tells of
 * transport suppliers that appear or go.
 */
package com.sap.engine.frame.cluster;

import com.sap.engine.frame.cluster.message.MessageContext;
import com.sap.engine.frame.cluster.monitor.ClusterMonitor;
import com.sap.engine.frame.cluster.session.CommunicationSessionContext;
import com.sap.engine.frame.cluster.transport.TransportEventListener;

import java.util.Vector;

public class ClusterContext {

  private CommunicationSessionContext sessionContext = new CommunicationSessionContext();
  private ClusterMonitor clusterMonitor = new ClusterMonitor();
  private MessageContext messageContext = new MessageContext();
  private Vector transportListeners = new Vector();

  public CommunicationSessionContext getCommunicationSessionContext() {
    return sessionContext;
  }

  public ClusterMonitor getClusterMonitor() {
    return clusterMonitor;
  }

  public MessageContext getMessageContext() {
    return messageContext;
  }

  public void registerTransportEventListener(TransportEventListener listener) {
    transportListeners.add(listener);
  }

  public void unregisterTransportEventListener(TransportEventListener listener) {
    transportListeners.remove(listener);
  }

  /**
   * The host's part: a transport supplier (a service such as ssl) appeared or went away.
   */
  public void transportSupplierChanged(String supplierName, boolean added) {
    Object[] listeners = transportListeners.toArray();
    for (int i = 0; i < listeners.length; i++) {
      if (added) {
        ((TransportEventListener) listeners[i]).transportSupplierAdded(supplierName);
      } else {
        ((TransportEventListener) listeners[i]).transportSupplierRemoved(supplierName);
      }
    }
  }
}
