package com.sap.engine.lib.security.http;

/**
 * An authentication challenge sent to a client; its toString is the header value.
 */
public interface Challenge {
}
