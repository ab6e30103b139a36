package com.sap.engine.frame.core.licensing;

/**
 * The licensing information of one product, as LicensingContext.getLicensingInformation returns it.
 */
public class LicenseKeyValue {
}
