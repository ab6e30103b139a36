package com.sap.engine.services.keystore.server;

import com.sap.engine.frame.ApplicationServiceContext;
import com.sap.engine.frame.ApplicationServiceFrame;
import com.sap.engine.frame.ServiceException;
import com.sap.engine.services.keystore.exceptions.KeystoreResourceAccessor;
import com.sap.engine.services.keystore.impl.KeystoreManagerImpl;
import com.sap.engine.services.keystore.impl.security.SecurityRestrictionsChecker;
import com.sap.engine.services.keystore.impl.security.UserBasedSecurityConnector;
import com.sap.engine.services.security.SecurityServerFrame;

import java.security.KeyStoreException;

/**
 * The keystore service frame: offers the keystore manager, wrapped in its permission checks, to the
 * other components. The users' rights at the start come from the service properties (see
 * UserBasedSecurityConnector.grantFromProperties).
 */
public class KeyStoreServiceFrame implements ApplicationServiceFrame
{
	private SecurityRestrictionsChecker checker = null;

	public void start(ApplicationServiceContext serviceContext) throws ServiceException
	{
		// The rights are granted before the checker is built and registered, so no caller can
		// reach the checker before the rights from the service properties are in place.
		UserBasedSecurityConnector.getConnector().grantFromProperties(serviceContext.getServiceState().getProperties());
		try
		{
			// Needs the security service started: before its start and after its stop
			// getSecurityContext() returns null.
			checker = new SecurityRestrictionsChecker(new KeystoreManagerImpl(), SecurityServerFrame.getSecurityContext());
		}
		catch (KeyStoreException e)
		{
			// Only the text of the KeyStoreException is kept; its stack trace is not.
			throw new ServiceException(e.toString());
		}
		serviceContext.getContainerContext().getObjectRegistry().registerInterface(checker);
	}

	public void stop()
	{
		// Relies on start() having built the checker; a stop without a successful start finds it
		// null.
		checker.stop();
	}

	/**
	 * Debug trace of the keystore service.
	 */
	public static void dump(String message)
	{
		KeystoreResourceAccessor.location.debugT(message);
	}
}
