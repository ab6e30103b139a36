package com.sap.engine.services.security.login.monitor;

/**
 * The security sessions' counts that the engine's monitor shows.
 */
public class MonitorTable {

  /**
   * One instance for the whole service; callers update its public counters directly.
   */
  private static final MonitorTable aggregated = new MonitorTable();

  public int successLogonCount = 0;
  public int totalSessionCount = 0;
  public int logoffSessionCount = 0;
  public int invalidSessionCount = 0;
  public int tiemoutSessionCount = 0;

  public static MonitorTable getAggregatedMonitor() {
    return aggregated;
  }

}
