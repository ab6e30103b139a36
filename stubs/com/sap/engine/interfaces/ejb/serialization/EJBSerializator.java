/*
 * Stand-in for the EJB container's interface (com.sap.engine.interfaces.ejb.serialization): the
 * serializator of enterprise beans, handed in by that service.
 */
package com.sap.engine.interfaces.ejb.serialization;

public interface EJBSerializator {
}
