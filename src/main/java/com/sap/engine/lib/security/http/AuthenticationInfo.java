package com.sap.engine.lib.security.http;

/**
 * The values of an Authentication-Info header sent to a client; its toString is the header value.
 */
public interface AuthenticationInfo {
}
