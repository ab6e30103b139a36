/*
 * Wraps another keystore manager so that every view, entry and property operation is first passed
 * through checkPermission and then delegated unchanged. checkPermission runs the user-based check
 * from UserBasedSecurityConnector; when that fails, shouldCheckCode scans the protection domain
 * stack and either retries the check with CodeBasedSecurityConnector, rethrows the user failure,
 * or lets the call through. Calls that create or remove views, entries or properties also pass a
 * permissions action to a worker thread started in the constructor, and the delegate is called
 * only if that action reports no exception. Listing calls filter their results per item instead of
 * failing as a whole. The view named DEFAULT bypasses all checks, and read operations on
 * TrustedCAs bypass checks in checkPermission.
 */
package com.sap.engine.services.keystore.impl.security;

import com.sap.engine.interfaces.security.SecurityContext;
import com.sap.engine.lib.security.ProtectedProtectionDomain;
import com.sap.engine.lib.security.domain.ProtectionDomainFactory;
import com.sap.engine.services.keystore.exceptions.BaseKeystoreException;
import com.sap.engine.services.keystore.exceptions.KeystoreResourceAccessor;
import com.sap.engine.services.keystore.impl.AbstractKeystoreManager;
import com.sap.engine.services.keystore.interfaces.KeyStoreSpiEntry;
import com.sap.engine.services.keystore.server.KeyStoreServiceFrame;
import com.sap.tc.logging.Severity;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
*   This class represents the wrapper of a keystore manager, which adds
* security checks to the direct access to the common keystore.
*
*   Every action is first checked against the permissions of the current user.
* When the user check fails, the call stack is inspected. If an application
* protection domain is found on the stack, the action is checked against the
* code based permissions. Otherwise, if a P4 service protection domain is found,
* the user check failure is rethrown.
*
*   The class also defines the static methods checkUserPermission(String[]) and
* checkCodePermission(String[]), which check only user or only code permissions.
*/
public class SecurityRestrictionsChecker extends AbstractKeystoreManager
{
	/**
	 * The wrapped manager that does the actual keystore work; each public method calls it only
	 * after its checks pass, and stop() stops it as well.
	 */
	private AbstractKeystoreManager keystoreManager;
	private SecurityContext securityContext = null;

	/**
	 * Thread running the worker below; it is started in the constructor and interrupted in stop(),
	 * so it lives as long as this wrapper.
	 */
	private Thread systemSecurityAccessor = null;
	/**
	 * Runs permission actions on behalf of callers: execAction hands it an action and returns its
	 * result, which callers cast to Exception and treat as a failure when non-null, or throws
	 * InterruptedException while waiting.
	 */
	private SystemThreadWorker worker = null;

	CodeBasedSecurityConnector codeSecurity = null;
	UserBasedSecurityConnector userSecurity = null;

	/**
	 * Stores the delegate and context and immediately starts the worker thread, so execAction can
	 * be used as soon as construction returns.
	 */
	public SecurityRestrictionsChecker(AbstractKeystoreManager keystoreManager, SecurityContext securityContext)
	{
		this.keystoreManager = keystoreManager;
		this.securityContext = securityContext;

		worker = new SystemThreadWorker();
		systemSecurityAccessor = new Thread(worker, "_keystore_managed_system_thread_");
		systemSecurityAccessor.start();
	}

	/**
	 * Checks only the current user's permission for one operation, with params[0] as the operation
	 * code, params[1] as the view name and params[2] as the entry alias or property key. For
	 * example {"READ_ENTRY","v1","k1"} calls checkPermissions_readEntry("v1","k1"),
	 * {"CREATE_VIEW"} calls checkPermissions_createView(), and {"GET_VIEW","DEFAULT"} returns
	 * before any check. An operation code not in the chain matches no branch and returns without
	 * any check.
	 */
	public static void checkUserPermission(String[] params) throws KeyStoreException
	{
		//... do not make permission checks on the DEFAULT view
		if (params.length > 1)
			if (params[1].equals("DEFAULT"))
				return;

		// Any missing parameter, such as an empty array or a two-element array for READ_ENTRY,
		// raises an index exception here, which the generic handler below turns into an rc_000
		// BaseKeystoreException.
		try{
			if (params[0].equals("GET_VIEW"))
				UserBasedSecurityConnector.getConnector().checkPermissions_getView(params[1]);
			else if (params[0].equals("IS_VIEW_EXISTS"))
				UserBasedSecurityConnector.getConnector().checkPermissions_isViewExists(params[1]);
			else if (params[0].equals("IS_ENTRY_EXISTS"))
				UserBasedSecurityConnector.getConnector().checkPermissions_IsExistsEntry(params[1], params[2]);
			else if (params[0].equals("VIEW_ALIASES"))
				UserBasedSecurityConnector.getConnector().checkPermissions_aliases(params[1]);
			else if (params[0].equals("LIST_ENTRY"))
				UserBasedSecurityConnector.getConnector().checkPermissions_listEntry(params[1], params[2]);
			else if (params[0].equals("RENAME_ENTRY"))
				UserBasedSecurityConnector.getConnector().checkPermissions_renameEntry(params[1], params[2]);
			else if (params[0].equals("REMOVE_ENTRY"))
				UserBasedSecurityConnector.getConnector().checkPermissions_removeEntry(params[1], params[2]);
			else if (params[0].equals("FIND_ALIAS"))
				UserBasedSecurityConnector.getConnector().checkPermissions_findAlias(params[1]);
			else if (params[0].equals("READ_ENTRY"))
				UserBasedSecurityConnector.getConnector().checkPermissions_readEntry(params[1], params[2]);
			else if (params[0].equals("SIZE_OF_VIEW"))
				UserBasedSecurityConnector.getConnector().checkPermissions_size(params[1]);
			else if (params[0].equals("CREATE_ENTRY_AT_VIEW"))
				UserBasedSecurityConnector.getConnector().checkPermissions_createEntry(params[1]);
			else if (params[0].equals("WRITE_ENTRY"))
				UserBasedSecurityConnector.getConnector().checkPermissions_writeEntry(params[1], params[2]);
			else if (params[0].equals("IS_ENTRY_A_KEY"))
				UserBasedSecurityConnector.getConnector().checkPermissions_IsKey(params[1], params[2]);
			else if (params[0].equals("LIST_VIEW"))
				UserBasedSecurityConnector.getConnector().checkPermissions_listView(params[1]);
			else if (params[0].equals("CREATE_VIEW"))
				UserBasedSecurityConnector.getConnector().checkPermissions_createView();
			else if (params[0].equals("DESTROY_VIEW"))
				UserBasedSecurityConnector.getConnector().checkPermissions_removeView(params[1]);
			else if (params[0].equals("GET_VIEW_PROPERTIES"))
				UserBasedSecurityConnector.getConnector().checkPermissions_getViewProperties(params[1]);
			else if (params[0].equals("GET_PROPERTY"))
				UserBasedSecurityConnector.getConnector().checkPermissions_getProperty(params[1], params[2]);
			else if (params[0].equals("REMOVE_PROPERTY"))
				UserBasedSecurityConnector.getConnector().checkPermissions_removeProperty(params[1], params[2]);
			else if (params[0].equals("UPDATE_PROPERTY"))
				UserBasedSecurityConnector.getConnector().checkPermissions_writeProperty(params[1], params[2]);
			else if (params[0].equals("SET_VIEW_PROPERTY"))
				UserBasedSecurityConnector.getConnector().checkPermissions_createProperty(params[1]);

		}
		catch(BaseKeystoreException bex)
		{
			// A BaseKeystoreException from the connector is traced and rethrown as it is, so the
			// caller sees the connector's own message code.
			KeystoreResourceAccessor.traceThrowable(Severity.INFO,
				"checkUserPermission: " + dumpParams(params), bex);

			throw bex;
		}
		catch(Exception kse)
		{
			// Any other failure is wrapped with code rc_000 and the dumped parameters, keeping the
			// original as the cause.
			BaseKeystoreException bex = new BaseKeystoreException("rc_000", new Object[]{dumpParams(params)}, kse);

			KeystoreResourceAccessor.traceThrowable(Severity.INFO,
				"Unexpected: checkUserPermission: " + dumpParams(params), kse);

			throw bex;
		}
	}

	/**
	 * Renders the parameters for trace and error messages, each followed by a space:
	 * {"READ_ENTRY","v1","k1"} becomes "{READ_ENTRY v1 k1 }" and an empty array becomes "{}".
	 */
	private static String dumpParams(String[] params)
	{
		String result = "{";

		for (int i = 0; i < params.length; i++)
			result = result + params[i] + " ";

		return result + "}";
	}

	/**
	 * Same dispatch table as checkUserPermission, but every operation is checked only against
	 * CodeBasedSecurityConnector, and unexpected failures are wrapped with code rc_001.
	 */
	public static void checkCodePermission(String[] params) throws KeyStoreException
	{
		//... do not make permission checks on the DEFAULT view
		if (params.length > 1)
			if (params[1].equals("DEFAULT"))
				return;

		try{
			if (params[0].equals("GET_VIEW"))
				CodeBasedSecurityConnector.getConnector().checkPermissions_getView(params[1]);
			else if (params[0].equals("IS_VIEW_EXISTS"))
				CodeBasedSecurityConnector.getConnector().checkPermissions_isViewExists(params[1]);
			else if (params[0].equals("IS_ENTRY_EXISTS"))
				CodeBasedSecurityConnector.getConnector().checkPermissions_IsExistsEntry(params[1], params[2]);
			else if (params[0].equals("VIEW_ALIASES"))
				CodeBasedSecurityConnector.getConnector().checkPermissions_aliases(params[1]);
			else if (params[0].equals("LIST_ENTRY"))
				CodeBasedSecurityConnector.getConnector().checkPermissions_listEntry(params[1], params[2]);
			else if (params[0].equals("RENAME_ENTRY"))
				CodeBasedSecurityConnector.getConnector().checkPermissions_renameEntry(params[1], params[2]);
			else if (params[0].equals("REMOVE_ENTRY"))
				CodeBasedSecurityConnector.getConnector().checkPermissions_removeEntry(params[1], params[2]);
			else if (params[0].equals("FIND_ALIAS"))
				CodeBasedSecurityConnector.getConnector().checkPermissions_findAlias(params[1]);
			else if (params[0].equals("READ_ENTRY"))
				CodeBasedSecurityConnector.getConnector().checkPermissions_readEntry(params[1], params[2]);
			else if (params[0].equals("SIZE_OF_VIEW"))
				CodeBasedSecurityConnector.getConnector().checkPermissions_size(params[1]);
			else if (params[0].equals("CREATE_ENTRY_AT_VIEW"))
				CodeBasedSecurityConnector.getConnector().checkPermissions_createEntry(params[1]);
			else if (params[0].equals("WRITE_ENTRY"))
				CodeBasedSecurityConnector.getConnector().checkPermissions_writeEntry(params[1], params[2]);
			else if (params[0].equals("IS_ENTRY_A_KEY"))
				CodeBasedSecurityConnector.getConnector().checkPermissions_IsKey(params[1], params[2]);
			else if (params[0].equals("LIST_VIEW"))
				CodeBasedSecurityConnector.getConnector().checkPermissions_listView(params[1]);
			else if (params[0].equals("CREATE_VIEW"))
				CodeBasedSecurityConnector.getConnector().checkPermissions_createView();
			else if (params[0].equals("DESTROY_VIEW"))
				CodeBasedSecurityConnector.getConnector().checkPermissions_removeView(params[1]);
			else if (params[0].equals("GET_VIEW_PROPERTIES"))
				CodeBasedSecurityConnector.getConnector().checkPermissions_getViewProperties(params[1]);
			else if (params[0].equals("GET_PROPERTY"))
				CodeBasedSecurityConnector.getConnector().checkPermissions_getProperty(params[1], params[2]);
			else if (params[0].equals("REMOVE_PROPERTY"))
				CodeBasedSecurityConnector.getConnector().checkPermissions_removeProperty(params[1], params[2]);
			else if (params[0].equals("UPDATE_PROPERTY"))
				CodeBasedSecurityConnector.getConnector().checkPermissions_writeProperty(params[1], params[2]);
			else if (params[0].equals("SET_VIEW_PROPERTY"))
				CodeBasedSecurityConnector.getConnector().checkPermissions_createProperty(params[1]);

		}
		catch(BaseKeystoreException bex)
		{
			KeystoreResourceAccessor.traceThrowable(Severity.INFO,
				"checkCodePermission: " + dumpParams(params), bex);

			throw bex;
		}
		catch(Exception kse)
		{
			BaseKeystoreException bex = new BaseKeystoreException("rc_001", new Object[]{dumpParams(params)}, kse);

			KeystoreResourceAccessor.traceThrowable(Severity.INFO,
				"Unexpected: checkCodePermission: " + dumpParams(params), bex);

			throw bex;
		}
	}

	/**
	 * Inspects the protection domain stack. The first element of the result tells
	 * whether an application domain was found, the second whether a P4 service
	 * domain was found.
	 */
	private static boolean[] shouldCheckCode(){
		// Each non-null stack element is cast to ProtectedProtectionDomain; a domain of another
		// type raises ClassCastException, which inside checkPermission ends up wrapped as rc_002.
		ProtectionDomain[] call_stack = ProtectionDomainFactory.getFactory().getProtectionDomainStack();
		// Both flags start false, so an empty stack, or one holding only null entries, yields
		// {false, false}.
		boolean result[] = new boolean[2];
		ProtectedProtectionDomain current = null;

		for (int i=0; i < call_stack.length; i++)
			if (call_stack[i] != null){
				current = (ProtectedProtectionDomain)call_stack[i];

				if (KeystoreResourceAccessor.beDebug())
					KeyStoreServiceFrame.dump(" stack[" + i + " of " + call_stack.length + "]:" + current.getName());

				// An application domain sets only the first flag and is never tested for the
				// prefix; both flags can still end up true when different elements match, e.g. an
				// application domain at one index and "services/p4/..." at another.
				if (current.isApplicationDomain)
					result[0] = true;
				else if (current.getName().startsWith("services/p4/"))
					result[1] = true;
			}

		if (KeystoreResourceAccessor.beDebug())
			KeyStoreServiceFrame.dump(" call stack inspection: app [" + result[0] + "], p4 [" + result[1] + "]");

		return result;
	}

	/**
	 * Same operation codes as checkUserPermission, but a user-check failure, caught as
	 * KeyStoreException, falls back according to shouldCheckCode. For reads of the TrustedCAs view
	 * the twelve read-only codes skip every check, because the "&& !isReadableForAll" guard fails
	 * and no later branch matches; for example {"READ_ENTRY","TrustedCAs","x"} returns without
	 * checking. Write, rename, remove and create codes are still checked on TrustedCAs.
	 */
	public void checkPermission(String[] params) throws KeyStoreException
	{
		//... do not make permission checks on the DEFAULT view; TrustedCAs is readable for all
		boolean isReadableForAll = false;
		// Only calls with a view name can hit the DEFAULT or TrustedCAs shortcuts; a one-element
		// call such as {"CREATE_VIEW"} always reaches the checks.
		if (params.length > 1) {
			if (params[1].equals("DEFAULT"))
				return;
			isReadableForAll = params[1].equals("TrustedCAs");
		}

		try{
			if (params[0].equals("GET_VIEW") && !isReadableForAll)
			{
				try
				{
					UserBasedSecurityConnector.getConnector().checkPermissions_getView(params[1]);
				}
				catch(KeyStoreException e)
				{
					// The stack is inspected only after the user check has failed, so a permitted
					// user never pays for the stack walk.
					boolean [] inspectionResults = shouldCheckCode();

					// With an application domain on the stack the code-based check alone decides
					// and throws if it denies; otherwise a P4 service domain causes the user
					// failure to be rethrown; when neither flag is set the caught failure is
					// dropped and the method returns normally.
					if (inspectionResults[0])
						CodeBasedSecurityConnector.getConnector().checkPermissions_getView(params[1]);
					else if (inspectionResults[1])
						throw e;
				}
			}
			else if (params[0].equals("IS_VIEW_EXISTS") && !isReadableForAll)
			{
				try
				{
					UserBasedSecurityConnector.getConnector().checkPermissions_isViewExists(params[1]);
				}
				catch(KeyStoreException e)
				{
					boolean [] inspectionResults = shouldCheckCode();

					if (inspectionResults[0])
						CodeBasedSecurityConnector.getConnector().checkPermissions_isViewExists(params[1]);
					else if (inspectionResults[1])
						throw e;
				}
			}
			else if (params[0].equals("IS_ENTRY_EXISTS") && !isReadableForAll)
			{
				try
				{
					UserBasedSecurityConnector.getConnector().checkPermissions_IsExistsEntry(params[1], params[2]);
				}
				catch(KeyStoreException e)
				{
					boolean [] inspectionResults = shouldCheckCode();

					if (inspectionResults[0])
						CodeBasedSecurityConnector.getConnector().checkPermissions_IsExistsEntry(params[1], params[2]);
					else if (inspectionResults[1])
						throw e;
				}
			}
			else if (params[0].equals("VIEW_ALIASES") && !isReadableForAll)
			{
				try
				{
					UserBasedSecurityConnector.getConnector().checkPermissions_aliases(params[1]);
				}
				catch(KeyStoreException e)
				{
					boolean [] inspectionResults = shouldCheckCode();

					if (inspectionResults[0])
						CodeBasedSecurityConnector.getConnector().checkPermissions_aliases(params[1]);
					else if (inspectionResults[1])
						throw e;
				}
			}
			else if (params[0].equals("LIST_ENTRY") && !isReadableForAll)
			{
				try
				{
					UserBasedSecurityConnector.getConnector().checkPermissions_listEntry(params[1], params[2]);
				}
				catch(KeyStoreException e)
				{
					boolean [] inspectionResults = shouldCheckCode();

					if (inspectionResults[0])
						CodeBasedSecurityConnector.getConnector().checkPermissions_listEntry(params[1], params[2]);
					else if (inspectionResults[1])
						throw e;
				}
			}
			else if (params[0].equals("RENAME_ENTRY"))
			{
				try
				{
					UserBasedSecurityConnector.getConnector().checkPermissions_renameEntry(params[1], params[2]);
				}
				catch(KeyStoreException e)
				{
					boolean [] inspectionResults = shouldCheckCode();

					if (inspectionResults[0])
						CodeBasedSecurityConnector.getConnector().checkPermissions_renameEntry(params[1], params[2]);
					else if (inspectionResults[1])
						throw e;
				}
			}
			else if (params[0].equals("REMOVE_ENTRY"))
			{
				try
				{
					UserBasedSecurityConnector.getConnector().checkPermissions_removeEntry(params[1], params[2]);
				}
				catch(KeyStoreException e)
				{
					boolean [] inspectionResults = shouldCheckCode();

					if (inspectionResults[0])
						CodeBasedSecurityConnector.getConnector().checkPermissions_removeEntry(params[1], params[2]);
					else if (inspectionResults[1])
						throw e;
				}
			}
			else if (params[0].equals("FIND_ALIAS") && !isReadableForAll)
			{
				try
				{
					UserBasedSecurityConnector.getConnector().checkPermissions_findAlias(params[1]);
				}
				catch(KeyStoreException e)
				{
					boolean [] inspectionResults = shouldCheckCode();

					if (inspectionResults[0])
						CodeBasedSecurityConnector.getConnector().checkPermissions_findAlias(params[1]);
					else if (inspectionResults[1])
						throw e;
				}
			}
			else if (params[0].equals("READ_ENTRY") && !isReadableForAll)
			{
				try
				{
					UserBasedSecurityConnector.getConnector().checkPermissions_readEntry(params[1], params[2]);
				}
				catch(KeyStoreException e)
				{
					boolean [] inspectionResults = shouldCheckCode();

					if (inspectionResults[0])
						CodeBasedSecurityConnector.getConnector().checkPermissions_readEntry(params[1], params[2]);
					else if (inspectionResults[1])
						throw e;
				}
			}
			else if (params[0].equals("SIZE_OF_VIEW") && !isReadableForAll)
			{
				try
				{
					UserBasedSecurityConnector.getConnector().checkPermissions_size(params[1]);
				}
				catch(KeyStoreException e)
				{
					boolean [] inspectionResults = shouldCheckCode();

					if (inspectionResults[0])
						CodeBasedSecurityConnector.getConnector().checkPermissions_size(params[1]);
					else if (inspectionResults[1])
						throw e;
				}
			}
			else if (params[0].equals("CREATE_ENTRY_AT_VIEW"))
			{
				try
				{
					UserBasedSecurityConnector.getConnector().checkPermissions_createEntry(params[1]);
				}
				catch(KeyStoreException e)
				{
					boolean [] inspectionResults = shouldCheckCode();

					if (inspectionResults[0])
						CodeBasedSecurityConnector.getConnector().checkPermissions_createEntry(params[1]);
					else if (inspectionResults[1])
						throw e;
				}
			}
			else if (params[0].equals("WRITE_ENTRY"))
			{
				try
				{
					UserBasedSecurityConnector.getConnector().checkPermissions_writeEntry(params[1], params[2]);
				}
				catch(KeyStoreException e)
				{
					//the user check failure is rethrown whenever no application domain is on the stack
					boolean [] inspectionResults = shouldCheckCode();

					// Unlike the other codes, WRITE_ENTRY rethrows the user failure whenever no
					// application domain was found, regardless of the P4 flag.
					if (inspectionResults[0])
						CodeBasedSecurityConnector.getConnector().checkPermissions_writeEntry(params[1], params[2]);
					else
						throw e;
				}
			}
			else if (params[0].equals("IS_ENTRY_A_KEY") && !isReadableForAll)
			{
				try
				{
					UserBasedSecurityConnector.getConnector().checkPermissions_IsKey(params[1], params[2]);
				}
				catch(KeyStoreException e)
				{
					boolean [] inspectionResults = shouldCheckCode();

					if (inspectionResults[0])
						CodeBasedSecurityConnector.getConnector().checkPermissions_IsKey(params[1], params[2]);
					else if (inspectionResults[1])
						throw e;
				}
			}
			else if (params[0].equals("LIST_VIEW") && !isReadableForAll)
			{
				try
				{
					UserBasedSecurityConnector.getConnector().checkPermissions_listView(params[1]);
				}
				catch(KeyStoreException e)
				{
					boolean [] inspectionResults = shouldCheckCode();

					if (inspectionResults[0])
						CodeBasedSecurityConnector.getConnector().checkPermissions_listView(params[1]);
					else if (inspectionResults[1])
						throw e;
				}
			}
			else if (params[0].equals("CREATE_VIEW"))
			{
				try
				{
					UserBasedSecurityConnector.getConnector().checkPermissions_createView();
				}
				catch(KeyStoreException e)
				{
					boolean [] inspectionResults = shouldCheckCode();

					if (inspectionResults[0])
						CodeBasedSecurityConnector.getConnector().checkPermissions_createView();
					else if (inspectionResults[1])
						throw e;
				}
			}
			else if (params[0].equals("DESTROY_VIEW"))
			{
				try
				{
					UserBasedSecurityConnector.getConnector().checkPermissions_removeView(params[1]);
				}
				catch(KeyStoreException e)
				{
					boolean [] inspectionResults = shouldCheckCode();

					if (inspectionResults[0])
						CodeBasedSecurityConnector.getConnector().checkPermissions_removeView(params[1]);
					else if (inspectionResults[1])
						throw e;
				}
			}
			else if (params[0].equals("GET_VIEW_PROPERTIES") && !isReadableForAll)
			{
				try
				{
					UserBasedSecurityConnector.getConnector().checkPermissions_getViewProperties(params[1]);
				}
				catch(KeyStoreException e)
				{
					boolean [] inspectionResults = shouldCheckCode();

					if (inspectionResults[0])
						CodeBasedSecurityConnector.getConnector().checkPermissions_getViewProperties(params[1]);
					else if (inspectionResults[1])
						throw e;
				}
			}
			else if (params[0].equals("GET_PROPERTY") && !isReadableForAll)
			{
				try
				{
					UserBasedSecurityConnector.getConnector().checkPermissions_getProperty(params[1], params[2]);
				}
				catch(KeyStoreException e)
				{
					boolean [] inspectionResults = shouldCheckCode();

					if (inspectionResults[0])
						CodeBasedSecurityConnector.getConnector().checkPermissions_getProperty(params[1], params[2]);
					else if (inspectionResults[1])
						throw e;
				}
			}
			else if (params[0].equals("REMOVE_PROPERTY"))
			{
				try
				{
					UserBasedSecurityConnector.getConnector().checkPermissions_removeProperty(params[1], params[2]);
				}
				catch(KeyStoreException e)
				{
					boolean [] inspectionResults = shouldCheckCode();

					if (inspectionResults[0])
						CodeBasedSecurityConnector.getConnector().checkPermissions_removeProperty(params[1], params[2]);
					else if (inspectionResults[1])
						throw e;
				}
			}
			else if (params[0].equals("UPDATE_PROPERTY"))
			{
				try
				{
					UserBasedSecurityConnector.getConnector().checkPermissions_writeProperty(params[1], params[2]);
				}
				catch(KeyStoreException e)
				{
					boolean [] inspectionResults = shouldCheckCode();

					if (inspectionResults[0])
						CodeBasedSecurityConnector.getConnector().checkPermissions_writeProperty(params[1], params[2]);
					else if (inspectionResults[1])
						throw e;
				}
			}
			else if (params[0].equals("SET_VIEW_PROPERTY"))
			{
				try
				{
					UserBasedSecurityConnector.getConnector().checkPermissions_createProperty(params[1]);
				}
				catch(KeyStoreException e)
				{
					boolean [] inspectionResults = shouldCheckCode();

					if (inspectionResults[0])
						CodeBasedSecurityConnector.getConnector().checkPermissions_createProperty(params[1]);
					else if (inspectionResults[1])
						throw e;
				}
			}

		}
		catch(BaseKeystoreException bex)
		{
			// Denials that reach here as BaseKeystoreException are traced and rethrown unchanged;
			// any other exception, including runtime failures from the stack inspection, is
			// wrapped as rc_002 below.
			KeystoreResourceAccessor.traceThrowable(Severity.INFO,
				"checkPermission: " + dumpParams(params), bex);

			throw bex;
		}
		catch(Exception kse)
		{
			BaseKeystoreException bex = new BaseKeystoreException("rc_002", new Object[]{dumpParams(params)}, kse);

			KeystoreResourceAccessor.traceThrowable(Severity.INFO,
				"Unexpected:checkPermission: " + dumpParams(params), bex);

			throw bex;
		}
	}

	/**
	 * Interrupts the worker thread before stopping the delegate; a rename, delete or create
	 * waiting in execAction may then get InterruptedException, which those methods report as a
	 * failed permission action.
	 */
	public void stop()
	{
		systemSecurityAccessor.interrupt();
		this.keystoreManager.stop();
	}

	/**
	 * The view-level GET_VIEW check must pass before the delegate returns the KeyStore object;
	 * DEFAULT and TrustedCAs pass without a check.
	 */
	public KeyStore getKeystore(String keystore_view_name) throws KeyStoreException
	{
		checkPermission(new String[]{"GET_VIEW", keystore_view_name});
		return keystoreManager.getKeystore(keystore_view_name);
	}

	public boolean existKeystoreView(String keystore_view_name) throws KeyStoreException
	{
		checkPermission(new String[]{"IS_VIEW_EXISTS", keystore_view_name});
		return keystoreManager.existKeystoreView(keystore_view_name);
	}

	public boolean exists(String keystore_view_name, String alias) throws KeyStoreException
	{
		checkPermission(new String[]{"IS_ENTRY_EXISTS", keystore_view_name, alias});
		return keystoreManager.exists(keystore_view_name, alias);
	}

	/**
	 * The VIEW_ALIASES check guards the whole view and throws if denied; after that each alias is
	 * filtered individually.
	 */
	public String[] aliases(String keystore_view_name) throws KeyStoreException
	{
		checkPermission(new String[]{"VIEW_ALIASES", keystore_view_name});

		// DEFAULT is returned unfiltered, since every LIST_ENTRY check on it would return early
		// anyway.
		if (!keystore_view_name.equals("DEFAULT")) {
			String[] temp = keystoreManager.aliases(keystore_view_name);
			String[] result = new String[0];
			Vector t = new Vector();

			for (int i = 0; i < temp.length; i++)
				try
				{
					// Aliases whose LIST_ENTRY check throws are silently left out, preserving
					// order: delegate aliases {a, b, c} with b denied give {a, c}. On TrustedCAs
					// LIST_ENTRY is not checked, so all aliases are returned.
					checkPermission(new String[]{"LIST_ENTRY", keystore_view_name, temp[i]});
					t.add(temp[i]);
				}
				catch(Exception e)
				{
					//... skip entries that may not be listed
				}

			result = new String[t.size()];
			for (int i = 0; i < result.length; i++)
				result[i] = (String)t.get(i);
			return result;
		}
		else
			return keystoreManager.aliases(keystore_view_name);
	}

	/**
	 * Renames in the DEFAULT view go straight to the delegate with no check and no permission
	 * action.
	 */
	public void renameEntry(String keystoreViewAlias, String oldEntryAlias, String newEntryAlias) throws KeyStoreException
	{
		if (!keystoreViewAlias.equals("DEFAULT")) {
			// Permission is checked against the old alias only; the new alias is not checked here
			// and is passed on to the rename action.
			checkPermission(new String[]{"RENAME_ENTRY", keystoreViewAlias, oldEntryAlias});

			// The rename action is given the current application domain from
			// CodeBasedSecurityConnector and runs on the worker thread, not on the caller's
			// thread.
			RenameEntryPermissions renamer = new RenameEntryPermissions(keystoreViewAlias, oldEntryAlias, newEntryAlias, CodeBasedSecurityConnector.getApplicationDomain());
			Exception e = null;

			try {
				// The worker returns the action's exception or null; an interruption while waiting
				// is treated the same as a failed action.
				e = (Exception)worker.execAction(renamer);
			}
			catch (InterruptedException e1) {
				e = e1;
			}

			// A failed action aborts with rc_011 carrying user, view, old alias and new alias, so
			// the delegate rename below is reached only after the action succeeded.
			if (e != null){
				BaseKeystoreException bex = new BaseKeystoreException("rc_011", new Object[]{
					UserBasedSecurityConnector.getCurrentUser(),
					keystoreViewAlias,
					oldEntryAlias,
					newEntryAlias}, e);

				KeystoreResourceAccessor.traceThrowable(Severity.INFO,
					"RenameEntryPermissions: " +
					UserBasedSecurityConnector.getCurrentUser() + ", " +
					keystoreViewAlias + ", " +
					oldEntryAlias + ", " +
					newEntryAlias, e);

				throw bex;
			}
		}

		keystoreManager.renameEntry(keystoreViewAlias, oldEntryAlias, newEntryAlias);
	}

	public void deleteEntry(String keystore_view_name, String alias) throws KeyStoreException
	{
		// Outside DEFAULT, the REMOVE_ENTRY check and then the remove action on the worker must
		// both succeed before the delegate deletes the entry.
		if (!keystore_view_name.equals("DEFAULT")) {
			checkPermission(new String[]{"REMOVE_ENTRY", keystore_view_name, alias});

			RemoveEntryPermissions remover = new RemoveEntryPermissions(keystore_view_name, alias, CodeBasedSecurityConnector.getApplicationDomain());
			Exception e = null;

			try {
				e = (Exception)worker.execAction(remover);
			}
			catch (InterruptedException e1) {
				e = e1;
			}

			if (e != null){
				// The rc_010 message carries only view and alias, while the trace also records the
				// current user.
				BaseKeystoreException bex = new BaseKeystoreException("rc_010", new Object[]{keystore_view_name, alias}, e);

				KeystoreResourceAccessor.traceThrowable(Severity.INFO,
					"deleteEntry: " +
					UserBasedSecurityConnector.getCurrentUser() + ", " +
					keystore_view_name + ", " +
					alias, e);

				throw bex;
			}
		}

		keystoreManager.deleteEntry(keystore_view_name, alias);
	}

	/**
	 * Only the view-level FIND_ALIAS check applies; the alias that would be returned is not
	 * checked on its own.
	 */
	public String findAlias(String keystore_view_name, KeyStoreSpiEntry entry) throws KeyStoreException
	{
		checkPermission(new String[]{"FIND_ALIAS", keystore_view_name});
		return keystoreManager.findAlias(keystore_view_name, entry);
	}

	public KeyStoreSpiEntry readEntry(String keystore_view_name, String alias) throws KeyStoreException
	{
		checkPermission(new String[]{"READ_ENTRY", keystore_view_name, alias});
		return keystoreManager.readEntry(keystore_view_name, alias);
	}

	public int size(String keystore_view_name) throws KeyStoreException
	{
		checkPermission(new String[]{"SIZE_OF_VIEW", keystore_view_name});
		return keystoreManager.size(keystore_view_name);
	}

	/**
	 * DEFAULT writes go straight to the delegate.
	 */
	public void writeEntry(String keystore_view_name, String alias, KeyStoreSpiEntry entry) throws KeyStoreException
	{
		if (!keystore_view_name.equals("DEFAULT")) {
			// Existence is asked of the delegate directly, so no IS_ENTRY_EXISTS check is made for
			// this internal lookup.
			boolean existsEntry = keystoreManager.exists(keystore_view_name, alias);

			// A new alias needs the view-level CREATE_ENTRY_AT_VIEW permission, while overwriting
			// an existing alias needs WRITE_ENTRY on that alias; e.g. writing "k1" into view "v1"
			// where "k1" is absent checks {"CREATE_ENTRY_AT_VIEW","v1"}.
			if (!existsEntry)
				checkPermission(new String[]{"CREATE_ENTRY_AT_VIEW", keystore_view_name});
			else
				checkPermission(new String[]{"WRITE_ENTRY", keystore_view_name, alias});

			// Only a newly created entry gets a create action, which records the current user,
			// view, alias and application domain; overwriting an existing entry runs no action on
			// the worker.
			if (!existsEntry) {
				CreateEntryPermissions creator = new CreateEntryPermissions(UserBasedSecurityConnector.getCurrentUser(), keystore_view_name, alias, CodeBasedSecurityConnector.getApplicationDomain());
				Exception e = null;

				try {
					e = (Exception)worker.execAction(creator);
				}
				catch (InterruptedException e1) {
					e = e1;
				}

				if (e != null){
					BaseKeystoreException bex = new BaseKeystoreException(existsEntry?"rc_008":"rc_009", new Object[]{
						UserBasedSecurityConnector.getCurrentUser(),
						keystore_view_name,
						alias}, e);

					KeystoreResourceAccessor.traceThrowable(Severity.INFO,
						"writeEntry: " +
						UserBasedSecurityConnector.getCurrentUser() + ", " +
						keystore_view_name + ", " +
						alias + ", " +
						entry, e);

					throw bex;
				}
			}
		}

		// Reached for DEFAULT, for overwrites, and for new entries whose create action returned
		// null.
		keystoreManager.writeEntry(keystore_view_name, alias, entry);
	}

	public boolean isKeyEntry(String keystore_view_name, String alias) throws KeyStoreException
	{
		checkPermission(new String[]{"IS_ENTRY_A_KEY", keystore_view_name, alias});
		return keystoreManager.isKeyEntry(keystore_view_name, alias);
	}

	/**
	 * No view-level check applies here; each name from the delegate is kept only if its LIST_VIEW
	 * check passes, and names that fail are left out.
	 */
	public String[] getKeystoreViewNames() throws KeyStoreException
	{
		String[] temp = keystoreManager.getKeystoreViewNames();
		String[] result = null;
		Vector t = new Vector();

		for (int i = 0; i < temp.length; i++)
			try
			{
				// DEFAULT always passes because checkPermission returns early for it, and
				// TrustedCAs always passes because LIST_VIEW is one of its unchecked read codes.
				checkPermission(new String[]{"LIST_VIEW", temp[i]});
				t.add(temp[i]);
			}
			catch(Exception e)
			{
				//... skip views that may not be listed
			}

		result = new String[t.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = (String)t.get(i);
		return result;
	}

	public void createKeystoreViewEntry(String keystore_view_alias, Properties properties) throws KeyStoreException
	{
		// An existing view is rejected with sm_0023 before any permission check, so this error is
		// reported even to a caller without CREATE_VIEW permission.
		if (keystoreManager.existKeystoreView(keystore_view_alias)){
			BaseKeystoreException bex = new BaseKeystoreException("sm_0023", new Object[]{
				UserBasedSecurityConnector.getCurrentUser(),
				keystore_view_alias});

			throw bex;
		}

		// CREATE_VIEW carries no view name, so even creating DEFAULT requires this check.
		checkPermission(new String[]{"CREATE_VIEW"});

		// For any view but DEFAULT the create action must succeed on the worker before the
		// delegate creates the view; a failure or interruption raises rc_003.
		if (!keystore_view_alias.equals("DEFAULT")) {
			CreateViewPermissions creator = new CreateViewPermissions(UserBasedSecurityConnector.getCurrentUser(), keystore_view_alias, CodeBasedSecurityConnector.getApplicationDomain());
			Exception e = null;

			try {
				e = (Exception)worker.execAction(creator);
			}
			catch (InterruptedException e1) {
				e = e1;
			}

			if (e != null){
				BaseKeystoreException bex = new BaseKeystoreException("rc_003", new Object[]{
					UserBasedSecurityConnector.getCurrentUser(),
					keystore_view_alias}, e);

				KeystoreResourceAccessor.traceThrowable(Severity.INFO,
					"createKeystoreViewEntry: " +
					UserBasedSecurityConnector.getCurrentUser() + ", " +
					keystore_view_alias, e);

				throw bex;
			}
		}

		keystoreManager.createKeystoreViewEntry(keystore_view_alias, properties);
	}

	public void destroyKeystoreViewEntry(String keystore_view_alias) throws KeyStoreException
	{
		// DESTROY_VIEW returns early for DEFAULT, and for any other view the remove action on the
		// worker must succeed, or rc_004 is raised, before the delegate destroys it.
		checkPermission(new String[]{"DESTROY_VIEW", keystore_view_alias});

		if (!keystore_view_alias.equals("DEFAULT")) {
			RemoveViewPermissions eraser = new RemoveViewPermissions(keystore_view_alias, CodeBasedSecurityConnector.getApplicationDomain());
			Exception e = null;

			try {
				e = (Exception)worker.execAction(eraser);
			}
			catch (InterruptedException e1) {
				e = e1;
			}

			if (e != null){
				BaseKeystoreException bex = new BaseKeystoreException("rc_004", new Object[]{
					UserBasedSecurityConnector.getCurrentUser(),
					keystore_view_alias}, e);

				KeystoreResourceAccessor.traceThrowable(Severity.INFO,
					"destroyKeystoreViewEntry: " +
					UserBasedSecurityConnector.getCurrentUser() + ", " +
					keystore_view_alias, e);

				throw bex;
			}
		}

		keystoreManager.destroyKeystoreViewEntry(keystore_view_alias);
	}

	public Properties getKeystoreViewProperties(String keystore_view_name) throws KeyStoreException
	{
		// The view-level check must pass before any property is read; after that each key is
		// checked individually.
		checkPermission(new String[]{"GET_VIEW_PROPERTIES", keystore_view_name});

		if (!keystore_view_name.equals("DEFAULT")) {
			Properties temp = keystoreManager.getKeystoreViewProperties(keystore_view_name);

			// Keys whose GET_PROPERTY check throws are removed from the Properties object the
			// delegate returned, and that same object is returned; e.g. keys {a, b} with b denied
			// returns only a. On TrustedCAs nothing is removed, since GET_PROPERTY is unchecked
			// there.
			for (Enumeration keys = temp.keys(); keys.hasMoreElements();){
				String key = (String)keys.nextElement();

				try
				{
					checkPermission(new String[]{"GET_PROPERTY", keystore_view_name, key});
				}
				catch(Exception e)
				{
					temp.remove(key);
				}
			}

			return temp;
		}
		else
			return keystoreManager.getKeystoreViewProperties(keystore_view_name);
	}

	public void removeProperty(String keystore_view, String key) throws KeyStoreException
	{
		// Outside DEFAULT the REMOVE_PROPERTY check and then the remove action on the worker must
		// both succeed before the delegate removes the key; a failed action raises rc_005.
		checkPermission(new String[]{"REMOVE_PROPERTY", keystore_view, key});

		if (!keystore_view.equals("DEFAULT")) {
			RemovePropertyPermissions remover = new RemovePropertyPermissions(keystore_view, key, CodeBasedSecurityConnector.getApplicationDomain());
			Exception e = null;

			try {
				e = (Exception)worker.execAction(remover);
			}
			catch (InterruptedException e1) {
				e = e1;
			}

			if (e != null){
				BaseKeystoreException bex = new BaseKeystoreException("rc_005", new Object[]{keystore_view, key}, e);

				KeystoreResourceAccessor.traceThrowable(Severity.INFO,
					"removeProperty: " +
					UserBasedSecurityConnector.getCurrentUser() + ", " +
					keystore_view + ", " +
					key, e);

				throw bex;
			}
		}

		keystoreManager.removeProperty(keystore_view, key);
	}

	public void setProperty(String keystore_view, String key, String value) throws KeyStoreException
	{
		// DEFAULT properties are set directly on the delegate with no check.
		if (!keystore_view.equals("DEFAULT")) {
			boolean existsProperty = false;
			try
			{
				// A property counts as existing only if the delegate returns a non-null value; any
				// exception from that lookup is treated as the property being absent.
				existsProperty = keystoreManager.getProperty(keystore_view, key) != null;
			}
			catch(Exception e)
			{
				existsProperty = false;
			}

			// An existing key needs UPDATE_PROPERTY on that key; a new key needs the view-level
			// SET_VIEW_PROPERTY permission.
			if (existsProperty)
				checkPermission(new String[]{"UPDATE_PROPERTY", keystore_view, key});
			else
				checkPermission(new String[]{"SET_VIEW_PROPERTY", keystore_view});

			// Only a new property gets a create action recording the current user, view, key and
			// application domain; updating an existing key runs no action on the worker.
			if (!existsProperty) {
				CreatePropertyPermissions creator = new CreatePropertyPermissions(UserBasedSecurityConnector.getCurrentUser(), keystore_view, key, CodeBasedSecurityConnector.getApplicationDomain());
				Exception e = null;

				try {
					e = (Exception)worker.execAction(creator);
				}
				catch (InterruptedException e1) {
					e = e1;
				}

				if (e != null){
					BaseKeystoreException bex = new BaseKeystoreException(existsProperty?"rc_007":"rc_006", new Object[]{keystore_view, key}, e);

					KeystoreResourceAccessor.traceThrowable(Severity.INFO,
						"setProperty: " +
						UserBasedSecurityConnector.getCurrentUser() + ", " +
						keystore_view + ", " +
						key + ", " +
						value, e);

					throw bex;
				}
			}
		}

		// Reached for DEFAULT, for updates of existing keys, and for new keys whose create action
		// returned null.
		keystoreManager.setProperty(keystore_view, key, value);
	}

	public String getProperty(String keystore_view, String key) throws KeyStoreException
	{
		// GET_PROPERTY is unchecked for DEFAULT and TrustedCAs; for other views a denial throws
		// before the delegate is asked for the value.
		checkPermission(new String[]{"GET_PROPERTY", keystore_view, key});
		return keystoreManager.getProperty(keystore_view, key);
	}
}
