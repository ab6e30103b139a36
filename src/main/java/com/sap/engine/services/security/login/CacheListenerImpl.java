/*
 * Releases the listeners tied to a security session when the cache drops that session, and keeps
 * the aggregated logon monitor counts in step. A pending count shared by both static methods lets
 * callers mark sessions that were already counted, so the cache eviction does not count them
 * again.
 */
package com.sap.engine.services.security.login;

import com.sap.engine.interfaces.security.SessionListener;
import com.sap.engine.lib.util.cache.CacheListener;
import com.sap.engine.services.security.login.monitor.MonitorTable;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class CacheListenerImpl implements CacheListener {

	private static final Location TRACER = SecurityContext.TRACER;
	// to prevent counting a session twice in monitor
	private static int sessionsAlreadyMonitored = 0;

	/**
	 * Accepts either a Long session number or a KeyWrapper around a ticket, and works out the same
	 * session number from either; any other key type leaves hashKey null.
	 */
	public void removedByGarbageCollector(Object key) {
		Object hashKey = null;
		if (key instanceof Long) {
			hashKey = key;
		} else if (key instanceof KeyWrapper) {
			// The session number is read out of the wrapped ticket bytes, so ticket keys and
			// number keys reach the same listener entry.
			hashKey = new Long(TicketGenerator.getSessionNumber(((KeyWrapper) key).getKey()));
		}
		if (TRACER.beInfo()) {
			TRACER.logT(Severity.INFO, "Security session {0} being removed by garbage collector", new Object[]{hashKey});
		}

		// The listener list is taken out of the holder, so no later eviction of this session can
		// notify the same listeners twice.
		Vector keyListeners = SessionListenersHolder.removeSessionListeners(hashKey);

		if(keyListeners != null){
			SessionListener listener = null;
			for(int i=0;i < keyListeners.size();i++){
				// Listeners are held weakly; entries already collected give null and are skipped,
				// and each failure is caught and traced so the rest of the list is still notified.
				try{
					listener = (SessionListener) ((WeakReference)keyListeners.elementAt(i)).get();
					if(listener != null){
						if(TRACER.beInfo()) {
							TRACER.logT(Severity.INFO, "Removing security session {0} from listener {1}", new Object[]{hashKey, listener});
						}
						listener.onSessionLocallyRemoved();
					}
				}catch(Exception e){
					if (TRACER.beWarning()) {
						TRACER.traceThrowableT(Severity.WARNING, "Could not remove security session {0} from listener {1}", new Object[]{hashKey, listener}, e);
					}
				}
			}

			if (TRACER.beInfo()) {
				TRACER.logT(Severity.INFO, "Security session {0} removed from listeners", new Object[]{hashKey});
			}
		}

		// Only number keys change the monitor counts; evictions keyed by ticket leave the counts
		// alone.
		if (key instanceof Long) {
			monitorInvalidSession();
		}
	}

	/**
	 * Uses up one pending mark if there is one. Otherwise it moves one logon from the success
	 * count to the invalid count. For example, after two sessionAlreadyMonitored() calls, the next
	 * two evictions change nothing and the third changes both counts.
	 */
	private static synchronized void monitorInvalidSession() {
		if (sessionsAlreadyMonitored > 0) {
			sessionsAlreadyMonitored--;
		} else {
			MonitorTable.getAggregatedMonitor().invalidSessionCount++;
			MonitorTable.getAggregatedMonitor().successLogonCount--;
		}
	}

	/**
	 * Adds one pending mark, so the next monitored eviction does not change the monitor counts;
	 * synchronized together with monitorInvalidSession on the class.
	 */
	public static synchronized void sessionAlreadyMonitored() {
		sessionsAlreadyMonitored++;
	}
}
