package com.sap.engine.services.failover.serialization;

import com.sap.engine.interfaces.connector.ComponentExecutionContext;
import com.sap.engine.interfaces.ejb.serialization.EJBSerializator;

/**
 * Serializes what the failover service stores; it holds what the other services hand in for that.
 */
public class ObjectSerializator {

  /**
   * Both stay null until the owning service hands them in through the setters below.
   */
  private EJBSerializator ejbSerializator = null;
  private ComponentExecutionContext componentContext = null;

  public void setEJBSerializator(EJBSerializator ejbSerializator) {
    this.ejbSerializator = ejbSerializator;
  }

  public void setComponentContext(ComponentExecutionContext componentContext) {
    this.componentContext = componentContext;
  }

}
