package com.sap.engine.lib.security.CSI;

import java.io.Serializable;

/**
 * A credential that a CSI client passes for the caller.
 */
public class CSICredential implements Serializable {
}
