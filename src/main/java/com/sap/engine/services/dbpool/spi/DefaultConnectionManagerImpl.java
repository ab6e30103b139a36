package com.sap.engine.services.dbpool.spi;

import java.io.Serializable;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;

/**
 * Connection manager that creates a new managed connection for each request.
 */
public class DefaultConnectionManagerImpl implements ConnectionManager, Serializable {
  final static long serialVersionUID = -567983334888952476L; 

  /**
   * Allocates a connection in the most trivial way.
   *
   * @param mcf factory used to create the managed connection
   * @param request_info connection request info
   * @return allocated real connection
   * @throws ResourceException
   */
  public Object allocateConnection(
    ManagedConnectionFactory mcf,
    ConnectionRequestInfo request_info
  ) throws ResourceException {
    // A new managed connection is created for every request, with a null subject.
    ManagedConnection mc = mcf.createManagedConnection(null, request_info);
    // The listener is added before the handle is returned, so closing that handle destroys the
    // managed connection.
    mc.addConnectionEventListener(new DefaultConnectionEventListener(mc));
    return mc.getConnection(null, request_info);
  }

}
