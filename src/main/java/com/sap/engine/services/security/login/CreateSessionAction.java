/*
 * Builds a SecuritySession as a privileged action, either from a subject that is already
 * authenticated or from a ticket whose session number, creation time and principal name are read
 * through TicketGenerator. For a ticket, run() first asks the cluster through SecurityMessenger
 * when running in a server. Then it falls back to the active user store, or to a subject holding
 * only the ticket's principal when no user store is reachable. The ticket paths map revoked or
 * anonymous session numbers to SecurityContext.ANONYMOUS_SESSION, and they register results in the
 * pool when one is given. Errors, including NoClassDefFoundError, are traced and caught rather
 * than thrown.
 */
package com.sap.engine.services.security.login;

import com.sap.engine.boot.SystemProperties;
import com.sap.engine.interfaces.security.userstore.UserStoreFactory;
import com.sap.engine.interfaces.security.userstore.context.UserContext;
import com.sap.engine.interfaces.security.userstore.context.UserInfo;
import com.sap.engine.lib.security.Principal;
import com.sap.engine.services.security.cluster.SecurityMessenger;
import com.sap.engine.services.security.server.SecurityContextImpl;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.security.PrivilegedAction;

public class CreateSessionAction implements PrivilegedAction {

	/**
	 * Read once, when the class loads; it decides whether the cluster request and the user-store
	 * lookup are tried at all.
	 */
	private static final boolean inServer = SystemProperties.getBoolean("server");
	private static final Location TRACER = SecurityContext.TRACER;

	private byte[] ticket = null;
	private SecuritySessionPool pool = null;
	private String authentication = null;
	private SubjectWrapper subject = null;

	/**
	 * Leaves subject null, which makes run() take the ticket path.
	 */
	public CreateSessionAction(byte[] ticket, String authentication, SecuritySessionPool pool) {
		this.ticket = ticket;
		this.pool = pool;
		this.authentication = authentication;
	}

	/**
	 * A non-null subject makes run() skip the ticket handling entirely.
	 */
	public CreateSessionAction(SubjectWrapper subject, String authentication, SecuritySessionPool pool) {
		this.subject = subject;
		this.pool = pool;
		this.authentication = authentication;
	}

	/**
	 * The ticket fallbacks chain on null: a failed or empty cluster request falls through to the
	 * user store, and a missing user store falls through to building the session from the
	 * principal name alone. Outside a server, only the last path runs, because getUserStoreFactory
	 * then returns null.
	 */
	public Object run() {
		SecuritySession result = null;
		if (subject != null) {
			result = (SecuritySession) createSessionFromSubject();
		} else {
			if (inServer) {
				result = (SecuritySession) createSessionFromTicketWithCommunication();
			}
			if (result == null) {
				UserStoreFactory factory = getUserStoreFactory();
				if (factory != null) {
					result = (SecuritySession) createSessionFromTicketWithUserStore(factory);
				} else {
					result = (SecuritySession) createSessionFromTicketWithoutUserStore();
				}
			}
		}
		if (TRACER.beInfo()) {
			if (result != null) {
				TRACER.logT(Severity.INFO, "{0} created", new Object[]{result});
			} else {
				TRACER.logT(Severity.INFO, "[Security Session {0}] created", new Object[]{result});
			}
		}
		return result;
	}

	private Object createSessionFromSubject() {
		if (TRACER.beInfo()) {
			TRACER.logT(Severity.INFO, "Creating security session from subject");
		}
		// The session number and creation time come from the SecuritySession constructor, not from
		// a ticket; it registers without a ticket key.
		SecuritySession result = new SecuritySession(subject.getPrincipal(), subject.getSubject(), authentication);
		if (pool != null) {
			pool.registerSession(result);
		}
		return result;
	}

	private Object createSessionFromTicketWithCommunication() {
		if (TRACER.beInfo()) {
			TRACER.logT(Severity.INFO, "Creating security session from ticket {0} with communication", new Object[]{TicketGenerator.toString(ticket)});
		}
		SecuritySession result = null;
		try {
			long sessionNumber = TicketGenerator.getSessionNumber(ticket);
			// The anonymous check comes before the revocation check here, so an anonymous ticket
			// never reaches the revocation pool or the cluster.
			if (sessionNumber == SecurityContext.ANONYMOUS_SESSION.getSessionNumber()){
				result = SecurityContext.ANONYMOUS_SESSION;
			} else if (SecuritySessionRevocationPool.getInstance().isSessionRevoked(sessionNumber)) {
				result = SecurityContext.ANONYMOUS_SESSION;
				if (TRACER.beInfo()) {
					TRACER.logT(Severity.INFO, "Security Session ({0}) for ticket {1} is revoked", new Object[]{new Long(sessionNumber), TicketGenerator.toString(ticket)});
				}
			} else {
				// Asks another cluster node for the subject belonging to the ticket; a null reply
				// leaves result null, which makes run() fall back to the user-store paths.
				subject = SecurityMessenger.requestForSubject(ticket);
				if(subject == null)
					result =  null;
				else
					result = new SecuritySession(sessionNumber, TicketGenerator.getCreationTime(ticket), subject.getPrincipal(), subject.getSubject(), authentication);
			}
			// Registers whatever result was chosen, including the anonymous session.
			if (pool != null){
				pool.registerSession(ticket, result);
			}
			if (TRACER.beInfo()) {
				TRACER.logT(Severity.INFO, "{0} created from ticket {1} with communication", new Object[]{result, TicketGenerator.toString(ticket)});
			}
		} catch (Exception e) {
			if (TRACER.beError()) {
				TRACER.traceThrowableT(Severity.ERROR, "Can not create security session from ticket {0} with communication", new Object[]{TicketGenerator.toString(ticket)}, e);
			}
		} catch (NoClassDefFoundError ncdfe) {
			if (TRACER.beError()) {
				TRACER.traceThrowableT(Severity.ERROR, "Can not create security session from ticket {0} with communication", new Object[]{TicketGenerator.toString(ticket)}, ncdfe);
			}
		}
		return result;
	}

	private Object createSessionFromTicketWithUserStore(UserStoreFactory factory) {
		if (TRACER.beInfo()) {
			TRACER.logT(Severity.INFO, "Creating security session from ticket {0} with user store", new Object[]{TicketGenerator.toString(ticket)});
		}
		SecuritySession result = null;
		try {
			long sessionNumber = TicketGenerator.getSessionNumber(ticket);
			// A revoked session returns the anonymous session without registering it in the pool.
			if (SecuritySessionRevocationPool.getInstance().isSessionRevoked(sessionNumber)) {
				result = SecurityContext.ANONYMOUS_SESSION;
				if (TRACER.beInfo()) {
					TRACER.logT(Severity.INFO, "Security Session ({0}) for ticket {1} is revoked", new Object[]{new Long(sessionNumber), TicketGenerator.toString(ticket)});
				}
			} else {
				UserInfo info = null;
				UserContext context = factory.getActiveUserStore().getUserContext();
				try {
					String principalName = TicketGenerator.getPrincipalName(ticket);
					// A failed lookup is traced and treated like an unknown user, so the session
					// falls back to anonymous instead of the whole creation failing.
					info = context.getUserInfo(principalName);
				} catch (Exception e) {
					if (TRACER.beError()) {
						TRACER.traceThrowableT(Severity.ERROR, "Can not get user information from ticket", e);
					}
					info = null;
				}
				// A known user gets a fresh subject filled from the user store. A user the store
				// cannot find, or the anonymous session number, maps to the shared anonymous
				// session.
				if (info != null && sessionNumber != SecurityContext.ANONYMOUS_SESSION.getSessionNumber()) {
					subject = new SubjectWrapper();
					context.fillSubject(info, subject.getSubject());
					result = new SecuritySession(sessionNumber, TicketGenerator.getCreationTime(ticket), info.getPrincipal(), subject.getSubject(), authentication);
				} else {
					result = SecurityContext.ANONYMOUS_SESSION;
				}
				if (pool != null) {
					pool.registerSession(ticket, result);
				}
				if (TRACER.beInfo()) {
					TRACER.logT(Severity.INFO, "{0} created from ticket {1} with user store", new Object[]{result, TicketGenerator.toString(ticket)});
				}
			}
		} catch (Exception e) {
			if (TRACER.beError()) {
				TRACER.traceThrowableT(Severity.ERROR, "Can not create security session from ticket with user store", e);
			}
		} catch (NoClassDefFoundError ncdfe) {
			if (TRACER.beError()) {
				TRACER.traceThrowableT(Severity.ERROR, "Can not create security session from ticket with user store", ncdfe);
			}
		}
		return result;
	}

	private Object createSessionFromTicketWithoutUserStore() {
		if (TRACER.beInfo()) {
			TRACER.logT(Severity.INFO, "Creating security session from ticket {0} without user store", new Object[]{TicketGenerator.toString(ticket)});
		}
		SecuritySession result = null;
		try {
			long sessionNumber = TicketGenerator.getSessionNumber(ticket);
			if (SecuritySessionRevocationPool.getInstance().isSessionRevoked(sessionNumber)) {
				result = SecurityContext.ANONYMOUS_SESSION;
				if (TRACER.beInfo()) {
					TRACER.logT(Severity.INFO, "Security Session ({0}) for ticket {1} is revoked", new Object[]{new Long(sessionNumber), TicketGenerator.toString(ticket)});
				}
			} else {
				// The ticket's principal name is trusted as is, with no lookup; the subject
				// carries only that one principal and no user-store data.
				Principal principal = new Principal(TicketGenerator.getPrincipalName(ticket));
				subject = new SubjectWrapper();
				subject.addPrincipal(principal);
				// The null guard allows this path to run before the anonymous session has been set
				// up; in that case every ticket gets its own session.
				if(SecurityContext.ANONYMOUS_SESSION != null && sessionNumber == SecurityContext.ANONYMOUS_SESSION.getSessionNumber()){
					result = SecurityContext.ANONYMOUS_SESSION;
				}else{
					result = new SecuritySession(sessionNumber, TicketGenerator.getCreationTime(ticket), principal, subject.getSubject(), authentication);
				}
				if (pool != null) {
					pool.registerSession(ticket, result);
				}
				if (TRACER.beInfo()) {
					TRACER.logT(Severity.INFO, "{0} created from ticket {1} without user store", new Object[]{result, TicketGenerator.toString(ticket)});
				}
			}
		} catch (Exception e) {
			if (TRACER.beError()) {
				TRACER.traceThrowableT(Severity.ERROR, "Can not create security session from ticket without user store", e);
			}
		} catch (NoClassDefFoundError ncdfe) {
			if (TRACER.beError()) {
				TRACER.traceThrowableT(Severity.ERROR, "Can not create security session from ticket without user store", ncdfe);
			}
		}
		return result;
	}

	/**
	 * Returns null outside a server or when the root context cannot supply the user store, which
	 * sends run() to the path without a user store.
	 */
	private UserStoreFactory getUserStoreFactory() {
		if (inServer) {
			try {
				return SecurityContextImpl.getRoot().getUserStoreContext();
			} catch (Exception e) {
				if (TRACER.beError()) {
					TRACER.traceThrowableT(Severity.ERROR, "Can not get user store", e);
				}
			} catch (NoClassDefFoundError ncdfe) {
				if (TRACER.beError()) {
					TRACER.traceThrowableT(Severity.ERROR, "Can not get user store", ncdfe);
				}
			}
		}
		return null;
	}
}
