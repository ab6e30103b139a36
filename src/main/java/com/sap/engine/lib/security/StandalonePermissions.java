package com.sap.engine.lib.security;

/**
 * Marker interface for permissions whose own permission collection is stored
 * for their class.
 */
public interface StandalonePermissions {
}
