/*
 * Hands out a remote broker for one destination, choosing among its access points at random and
 * trying them until one connects. getNextAvailableBroker draws a point, removes it from the pool,
 * asks the provider for a broker and caches the first success, which getRemoteBroker then returns
 * on later calls. The pool only shrinks, so repeated reconnects eventually exhaust it and end in a
 * DestinationException. Every public method is synchronized on the instance, so pool and cache are
 * updated together.
 */
package com.sap.engine.interfaces.cross;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;
import java.util.Vector;

public class Destination {

  private RemoteBroker remoteBroker = null;
  private Properties connectionProperties;
  private ObjectBrokerInterface provider = null;
  /**
   * Untried access points, copied from the constructor input; each attempt removes its entry, even
   * a successful one.
   */
  private ArrayList accessPoints = null;

  public Destination(AccessPoint destination, ObjectBrokerInterface objectBrokerInterface, Properties props) throws Exception {
    accessPoints = new ArrayList();
    accessPoints.add(destination);
    this.connectionProperties = props;
    this.provider = objectBrokerInterface;
  }

  public Destination(Collection accessPoints, ObjectBrokerInterface objectBrokerInterface, Properties props) throws Exception {
    this.accessPoints = new ArrayList(accessPoints);
    this.connectionProperties = props;
    this.provider = objectBrokerInterface;
  }

  public synchronized RemoteBroker getRemoteBroker() throws Exception {
    if (remoteBroker == null) {
      return getNextAvailableBroker();
    } else {
      return remoteBroker;
    }
  }

  public synchronized RemoteBroker getNextAvailableBroker() throws Exception {
    if (accessPoints.size() > 0) {
      Vector throwableVector = new Vector();
      int index = 0;
      AccessPoint destination = null;
      while (accessPoints.size() > 0) {
        // Uniform index in [0, size), e.g. size 3 and random 0.7 give index 2.
        index = (int) (Math.random() * accessPoints.size());
        destination = (AccessPoint) accessPoints.get(index);
        // Removed before connecting, so a failed point is never retried and a connected one no
        // longer appears in getAvailableAccessPoints.
        accessPoints.remove(index);
        try {
          this.remoteBroker = provider.getRemoteBroker(destination.getHost(), destination.getPort(), connectionProperties);
          return this.remoteBroker;
        } catch (Exception t) {
          throwableVector.add(t);
        }
      }

      // Reached only when every remaining point failed; the nested array keeps the failures in
      // attempt order.
      throw new DestinationException("cannot establish connection with any of the" +
          " available instances", (Exception[]) throwableVector.toArray(new
          Exception[throwableVector.size()]));
    } else {
      // The pool was already empty, so no attempt was made and there are no nested exceptions.
      throw new DestinationException("no more instances availabe");
    }
  }

  public synchronized AccessPoint[] getAvailableAccessPoints() {
    return (AccessPoint[]) accessPoints.toArray(new AccessPoint[accessPoints.size()]);
  }
}
