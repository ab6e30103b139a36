package com.sap.engine.interfaces.security.auth;

import java.io.Serializable;

/**
 * A security session as the authentication framework extends it.
 */
public interface SecuritySessionExtention extends Serializable {
}
