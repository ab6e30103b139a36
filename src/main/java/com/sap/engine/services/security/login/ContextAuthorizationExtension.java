package com.sap.engine.services.security.login;

/**
 * The authorization extension of one security session, used by the authorization providers.
 */
public class ContextAuthorizationExtension {

}
