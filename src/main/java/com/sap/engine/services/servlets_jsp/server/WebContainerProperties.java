package com.sap.engine.services.servlets_jsp.server;

import com.sap.tc.logging.Location;

import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  This class is used to store service properties.
 */
public class WebContainerProperties {
	private static final  String COMPILE_ON_STARTUP = "CompileOnStartUp";
	private static final  String INTERNAL_COMPILER = "InternalCompiler";
	private static final  String EXTERNAL_COMPILER = "ExternalCompiler";
	private static final  String DESTROY_TIME_OUT = "DestroyTimeOut";
	private static final  String COMPILER_DEBUGGING_INFO = "CompilerDebuggingInfo";
	private static final  String ENABLE_CHUNKED_RESPONSE = "EnableChunkedResponse";
	private static final  String ECLIPSE_JSP_DEBUG_SUPPORT="EclipseJspDebugSupport";
	private static final  String DELAY_AUTHENTICATION="DelayAuthentication";
	private static final  String VALIDATE_DESCRIPTORS="ValidateDescriptors";
	private static final  String HEADER_FOR_NO_COMPRESSION="HeaderForNoCompression";
	private static final  String HEADER_FOR_COMPRESSION="HeaderForCompression";
	private static final  String MULTIPART_BODY_PARAMETER_NAME_KEY="MultipartBodyParameterName";
	private static final  String TRACE_LEVEL="TraceLevel";
	private static final  String RESOLVE_HOST_NAME="ResolveHostName";
	private static final  String APPLICATION_STOPPED_FILE="ApplicationStoppedFile";
	private static final  String APPLICATION_STOPPED_ALIASES="ApplicationStoppedAliases";
	private static final  String GET_RESOURCE_PATHS_OLD="GetResourcePathsOld";
	private static final  String DISABLE_DYNAMIC_RESPONSE_CACHING="DisableDynamicResponseCaching";
    private static final  String IP_PROTECTION_ENABLED="SessionIPProtectionEnabled";
    private static final String SESSION_ID_REGENERATION="SessionIdRegenerationEnabled";
    private static final  String SESSION_TIMEOUT="SessionTimeout";
    private static final  String MAX_SESSIONS="MaxSessions";
    private static final  String JSESSIONID_COOKIE_PATH="JSESSIONID.CookiePath";
    private static final  String JSESSIONID_COOKIE_DOMAIN="JSESSIONID.CookieDomain";
    private static final  String JSESSIONID_COOKIE_MAX_AGE="JSESSIONID.CookieMax-Age";
    private static final  String SAPLB_COOKIE_PATH="SAPLB.CookiePath";
    private static final  String SAPLB_COOKIE_DOMAIN="SAPLB.CookieDomain";
    private static final  String SAPLB_COOKIE_MAX_AGE="SAPLB.CookieMax-Age";
    
	private boolean internalCompiler = false;
	private String compiler = "javac";
	private long destroyTimeout = 5000;
	private boolean compileOnStartUp = false;
	private boolean eclipseJspDebugSupport = true;
	private boolean enable_chunked_response = true;
	private boolean compilerDebuggingInfo = false;
	private boolean delay_authentication = false;	
	private boolean validateDescriptors = false;
	private String headerForNoCompression="No-Compress";  
	private String headerForCompression=null;
	private String multipartBodyParameterName="com.sap.servlet.multipart.body";
	private int traceLevel=-1;
	private boolean resolveHostName = false;
	private String appStoppedFile = null;
	private String[] appStoppedAliases = null;
	private boolean getResourcePathsOld=false;
	private boolean disableDynamicResponseCaching = false;
    private boolean ipProtectionEnabled = false;
	private boolean sessionIdRegeneration =false;
    private int sessionTimeout = 30;
    private int maxSessions = -1;
    private String sessionCookiePath = "/";
    private String sessionCookieDomain = "SERVER";
    private int sessionCookieMaxAge = -1;
    private String applicationCookiePath = "/";
    private String applicationCookieDomain = "NONE";
    private int applicationCookieMaxAge = -1;

    private Location currentLocation = Location.getLocation(WebContainerProperties.class);

	/**
	 *  Returns value for the <B>internal compiler</B> property.
	 *
	 *@return    boolean value of the property.
	 */
	public boolean internalCompiler() {
		return internalCompiler;
	}


	/**
	 *  Returns prop. that keeps name of external compiler
	 *
	 *@return    String value of the property.
	 */
	public String getExternalCompiler() {
		return compiler;
	}


	/**
	 * Returns the destroy timeout property.
	 *
	 * @return    long value of the property.
	 */
	public long getDestroyTimeout() {
		return destroyTimeout;
	}


	/**
	 *  Returns preference for compiling JSP files on startup.
	 *
	 *@return    boolean value of the property.
	 */
	public boolean compileOnStartup() {
		return compileOnStartUp;
	}
	
	/**
	 * Returns preference  for supporting of Eclipse Debugging.
	 * 
	 * @return boolean value of the property.
	 */
	public boolean eclipseSupport(){
		return eclipseJspDebugSupport;
	}


	/**
	 * Returns preference for using chunked transfer-encoding.
	 * 
	 * @return boolean value of the property.
	 */
	public boolean chunkResponseEnabled() {
		return enable_chunked_response;
	}


	/**
	 * Returns preference  for compiling with debugging info.
	 *
	 * @return boolean value of the property.
	 */
	public boolean compileWithDebugInfo() {
		return compilerDebuggingInfo;
	}
	
	/**
	 * Returns preference for delay of authentication.
	 *  
	 * @return boolean value of the property.
	 */
	public boolean delayAuthentication() {
		return delay_authentication;
	}


	/**
	 * Returns preference for validation of descriptors.
	 *  
	 * @return boolean value of the property.
	 */
	public boolean validateDescriptors() {
		return validateDescriptors;
	}
	
	
	/**
	 * Returns header name for no-compression.
	 *
	 * @return String value of the property.
	 */
	public String headerForNoCompression() {
		return headerForNoCompression;
	}	
	
	/**
	 * Returns header name for compression.
	 *
	 * @return String value of the property.
	 */
	public String headerForCompression() {
		return headerForCompression;
	}


	/**
	 * Returns the multipart body parameter name.
	 *
	 * @return String value of the property, or null if it is empty.
	 */
	public String getMultipartBodyParameterName() {
		return multipartBodyParameterName;
	}


	/**
	 * Returns the trace level.
	 *
	 * @return int value of the property, -1 if tracing is switched off.
	 */
	public int getTraceLevel() {
		return traceLevel;
	}


	/**
	 * Returns preference for resolving DNS names.
	 * 
	 * @return true if DNS should be resolved, else false.
	 */
	public boolean resolveHostName() {
		return resolveHostName;
	}
	
	/**
	 * Returns preference for stopped application file.
	 * 
	 * @return the file location.
	 */
	public String appStoppedFile() {
		return appStoppedFile;
	}


	/**
	 * Returns the aliases of the stopped application.
	 *
	 * @return the aliases, or null if none are set.
	 */
	public String[] appStoppedAliases() {
		return appStoppedAliases; 
	}


    /**
     * Returns the getResourcePathsOld property.
     * @return  boolean value of the property.
     */
	public boolean isGetResourcePathsOld(){
		return getResourcePathsOld;
	}

/**
 * Returns the IPProtection property.
 * @return  true for IPProtection of session cookies. 
 */
public boolean isIPProtectionEnabled(){
	return ipProtectionEnabled;
}
    
	/**
	* Returns the session ID regeneration property.
	* @return  true for session id regeneration.
	*/
	public boolean isSessionIdRegenerationEnabled(){
		return sessionIdRegeneration;
	}
	
	/**
	* Returns the session timeout property.
	* @return the session timeout value.
	*/
	public int getSessionTimeout(){
		return this.sessionTimeout;
	}
	
	/**
	* Returns the max sessions property.
	* @return the max number of sessions.
	*/
	public int getMaxSessions(){
		return this.maxSessions;
	}
	
	/**
	* Returns the session cookie path.
	* @return the session cookie path.
	*/
	public String getSessionCookiePath() {
		return this.sessionCookiePath;
	}

	/**
	* Returns the session cookie domain.
	* @return the session cookie domain.
	*/
	public String getSessionCookieDomain() {
		return this.sessionCookieDomain;
	}

	/**
	* Returns the session cookie max age.
	* @return the session cookie max age.
	*/
	public int getSessionCookieMaxAge() {
		return this.sessionCookieMaxAge;
	}

	/**
	* Returns the application cookie path.
	* @return the application cookie path.
	*/
	public String getApplicationCookiePath() {
		return this.applicationCookiePath;
	}
	
	/**
	* Returns the application cookie domain.
	* @return the application cookie domain.
	*/
	public String getApplicationCookieDomain() {
		return this.applicationCookieDomain;
	}

	/**
	* Returns the application cookie max age.
	* @return the application cookie max age.
	*/
	public int getApplicationCookieMaxAge() {
		return this.applicationCookieMaxAge;
	}
	/**
	 *  Sets values of all properties passed through a <code>Properties</code> object.
	 *  Each property value is obtained from the <code>Properties</code> object and
	 *  is passed to the setServiceProperty method.
	 *
	 *@param  sp  Properties object that keeps values of various SERVLET properties.
	 */
	public void setServiceProperties(Properties sp) {
		String propName;
		// Each key is cast to String, so a Properties object holding a non-String key throws
		// ClassCastException and stops the loop partway; keys not matched by setServiceProperty
		// are ignored.
		Enumeration propKeys = sp.keys();
		while (propKeys.hasMoreElements()) {
			propName = (String) propKeys.nextElement();
			setServiceProperty(propName, sp.getProperty(propName));
		}
	}

	/**
	 *  Sets the property value for the property of <B>p_name</B> name to be
	 *  <B>p_value</B>.
	 *
	 *@param  p_name   name of the service property.
	 *@param  p_value  value of the service property.
	 */
	public void setServiceProperty(String p_name, String p_value) {
		// Both name and value are trimmed first, so keys and values with surrounding spaces still
		// match and are stored without them.
		if (p_name != null) {
			p_name = p_name.trim(); 
		}
		if (p_value != null) {
			p_value = p_value.trim(); 
		}							
		if (INTERNAL_COMPILER.equals(p_name)) {
			// new Boolean(String) is true only for "true" in any letter case; null, empty or any
			// other text gives false, so a misspelled value silently switches the flag off rather
			// than keeping the default.
			internalCompiler = new Boolean(p_value).booleanValue();
		} else if (EXTERNAL_COMPILER.equals(p_name)) {
			compiler = p_value;
		} else if (DESTROY_TIME_OUT.equals(p_name)) {
			try {
				// The value is parsed as an int and widened to long, so timeouts above
				// Integer.MAX_VALUE fail here and fall back to 5000 even though the field is a
				// long.
				destroyTimeout = Integer.parseInt(p_value);
			} catch (OutOfMemoryError oome){
				throw oome;
			} catch (ThreadDeath td) {
				throw td;
			} catch (Throwable t) {
				Log.getCategory(4).logWarning(currentLocation,"Incorrect value "+p_value+" for the property "+DESTROY_TIME_OUT+". Will use the default 5000.","");
				destroyTimeout = 5000;
			}
		} else if (COMPILE_ON_STARTUP.equals(p_name)) {
			compileOnStartUp = new Boolean(p_value).booleanValue();
		} else if (ECLIPSE_JSP_DEBUG_SUPPORT.equals(p_name)) {
			eclipseJspDebugSupport = new Boolean(p_value).booleanValue();
		} else if (ENABLE_CHUNKED_RESPONSE.equals(p_name)) {
			enable_chunked_response = new Boolean(p_value).booleanValue();
		} else if (COMPILER_DEBUGGING_INFO.equals(p_name)) {
			compilerDebuggingInfo = new Boolean(p_value).booleanValue();
		} else if(DELAY_AUTHENTICATION.equals(p_name)) {
			delay_authentication = new Boolean(p_value).booleanValue();
		} else if (VALIDATE_DESCRIPTORS.equals(p_name)) {
			validateDescriptors = new Boolean(p_value).booleanValue();
		} else if (HEADER_FOR_NO_COMPRESSION.equals(p_name)) {
			headerForNoCompression = p_value;
		} else if (HEADER_FOR_COMPRESSION.equals(p_name)) {
			headerForCompression = p_value;
		} else if (MULTIPART_BODY_PARAMETER_NAME_KEY.equals(p_name)) {
			// An empty or blank value is stored as null, so callers see null rather than an empty
			// parameter name.
			if (p_value != null) {
				p_value = p_value.trim();
				if (p_value.length() == 0) {
					p_value = null;
				}
			}
			multipartBodyParameterName = p_value;
		} else if (TRACE_LEVEL.equals(p_name)) {
			try {
				// A null or non-numeric value throws and resets the level to -1, which switches
				// tracing off.
				traceLevel = new Integer(p_value).intValue();
			} catch (Exception e) {
				traceLevel = -1;
				Log.getCategory(4).logError(currentLocation,"Incorrect value of TraceLevel property found. Tracing is switched off.",e,"");
			}						
		} else if (RESOLVE_HOST_NAME.equals(p_name)) {
			resolveHostName = new Boolean(p_value).booleanValue();					
		} else if (APPLICATION_STOPPED_FILE.equals(p_name)) {
			// A blank file name is stored as null, meaning no stopped-application file is set.
			if (p_value != null) {
				p_value = p_value.trim();
				if (p_value.length() == 0) {
					p_value = null;
				}
			}
			appStoppedFile = p_value;
		} else if (APPLICATION_STOPPED_ALIASES.equals(p_name)) {
			// A null, blank or separator-only list leaves appStoppedAliases null, never an empty
			// array.
			if (p_value != null) {
				p_value = p_value.trim();
				if (p_value.length() == 0) {
					appStoppedAliases = null;
				} else {				
					Vector vAliases = new Vector();
					// Aliases are split on commas and each one trimmed; empty tokens between
					// adjacent commas are skipped by StringTokenizer, so "a,,b" gives two aliases.
					StringTokenizer alias = new StringTokenizer(p_value,",");
					while (alias.hasMoreElements()) {
						vAliases.add(((String)alias.nextElement()).trim());
					}
					// A value made only of commas, such as ",,", yields no tokens and so keeps the
					// aliases null.
					if (vAliases.size() > 0) {
						String[] aliases = new String[vAliases.size()]; 
						vAliases.copyInto(aliases);
						appStoppedAliases = aliases;
					} else {
						appStoppedAliases = null;
					}	
				}			
			} else {
				appStoppedAliases = null;
			} 
		} else if (GET_RESOURCE_PATHS_OLD.equals(p_name)) {
			getResourcePathsOld=new Boolean(p_value).booleanValue(); 
        } else if (DISABLE_DYNAMIC_RESPONSE_CACHING.equals(p_name)) {
                	disableDynamicResponseCaching = new Boolean(p_value).booleanValue(); 
        } else if (IP_PROTECTION_ENABLED.equals(p_name)) {
			 ipProtectionEnabled = new Boolean(p_value).booleanValue(); 
		} else if (SESSION_ID_REGENERATION.equals(p_name)) {
			 sessionIdRegeneration = new Boolean(p_value).booleanValue(); 	
        } else if (SESSION_TIMEOUT.equals(p_name)) {
        	try {
        		// On a null or non-numeric value the timeout falls back to 30; any parseable
        		// integer, including zero or negative, is kept as given.
        		sessionTimeout = new Integer(p_value).intValue();
        	} catch(Exception e) {
        		sessionTimeout = 30;
        		Log.getCategory(4).logError(currentLocation,"Incorrect value of SessionTimeout property found. Property is reset to default i.e. 30.",e,"");
        	}
		} else if (MAX_SESSIONS.equals(p_name)) {
        	try {
        		// Falls back to -1 on an unparseable value; any parseable integer is stored
        		// unchanged.
        		maxSessions = new Integer(p_value).intValue();
        	} catch(Exception e) {
        		maxSessions = -1;
        		Log.getCategory(4).logError(currentLocation,"Incorrect value of MaxSessions property found. Property is reset to default i.e. -1.",e,"");
        	}
		} else if (JSESSIONID_COOKIE_PATH.equals(p_name)) {
			// Cookie path and domain are stored as given after trimming, so an empty or null value
			// replaces the default.
			sessionCookiePath = p_value;
		} else if (JSESSIONID_COOKIE_DOMAIN.equals(p_name)) {
			sessionCookieDomain = p_value;
		} else if (JSESSIONID_COOKIE_MAX_AGE.equals(p_name)) {
        	try {
        		// An unparseable max age falls back to -1; parseable values are kept unchanged.
        		sessionCookieMaxAge = new Integer(p_value).intValue();
        	} catch(Exception e) {
        		sessionCookieMaxAge = -1;
        		Log.getCategory(4).logError(currentLocation,"Incorrect value of JSESSIONID.CookieMax-Age property found. Property is reset to default i.e. -1.",e,"");
        	}
		} else if (SAPLB_COOKIE_PATH.equals(p_name)) {
			applicationCookiePath = p_value;
		} else if (SAPLB_COOKIE_DOMAIN.equals(p_name)) {
			applicationCookieDomain = p_value;
		} else if (SAPLB_COOKIE_MAX_AGE.equals(p_name)) {
        	try {
        		// Same fallback rule as the JSESSIONID max age: -1 on an unparseable value.
        		applicationCookieMaxAge = new Integer(p_value).intValue();
        	} catch(Exception e) {
        		applicationCookieMaxAge = -1;
        		Log.getCategory(4).logError(currentLocation,"Incorrect value of SAPLB.CookieMax-Age property found. Property is reset to default i.e. -1.",e,"");
        	}
        }
	}
	
  	/**
  	 * This flag is set either through setServiceProperty or directly through the setter below; the
  	 * last call wins.
  	 */
  	public boolean isDisableDynamicResponseCaching(){
  		return disableDynamicResponseCaching;
  	}
  	
    public void setDisableDynamicResponseCaching(boolean disableDynamicResponseCaching){
        this.disableDynamicResponseCaching = disableDynamicResponseCaching;
    }

}
