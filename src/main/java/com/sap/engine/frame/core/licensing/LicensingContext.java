package com.sap.engine.frame.core.licensing;

import java.util.Date;
import java.util.Vector;

public interface LicensingContext {


    /**
     *
     * @return true - if license check is enabled else false
     */
    public boolean isLicenseCheckEnabled();
    /**
     *
     * @return the id of the storage vendor.
     */
    public String getSapStorageVendorId();

    /**
     * @return the system number of the system such as 00 , 01 e.t.c
     */
    public String getSysNo();
       
    /**
     * @param the name of the product to check the validity date
     * @return the validity date of the default long term or short term license
     */
    Date getValidityDate(String productName, String checkKey);
    
    public boolean checkLicense(String productName, int type);
   
    /**
     * @return returns the hardware keys of the 
     * the system on which the software is running
     */
    public String getHardwareId();
        
    public String getInstNo();


    public String getBasisRelease();

    
    public String getSystemId();
    
    public Vector getSwProducts();
    
    public LicenseKeyValue getLicensingInformation(String productName);

    public Vector getLicensingInformation();

    public Vector getAllLicenses();
    
    /**
     * The caller supplies errorInfo to receive problem details; the boolean gives the outcome.
     */
    public boolean deleteLicense(String productName, String systemId, 
    String hardKey, Vector errorInfo);    

    public boolean installSubsequentTempLicense(String productName, 
    Vector errorInfo);

    public boolean installLicense(String productName, byte[] key, Vector warningInfo);
    public boolean checkLicense(String productName);
    
    /**
     * System type codes are the digit strings "1" to "4".
     */
    public static final String DEVELOPMENT_SYSTEM = "1";
    public static final String TEST_SYSTEM = "2";
    public static final String TRAINING_SYSTEM = "3";
    public static final String PRODUCTIVE_SYSTEM = "4";
    
    /**
     * Indexed by the numeric value of the system type codes above, so "4" maps to "Production";
     * index 0 matches no code.
     */
    public static final String[] SYSTEM_TYPES = {"N/A",
    "Development", "Test", "Training", "Production"};

    public String getSystemType();
    public boolean setSystemType(String sysType);
}
