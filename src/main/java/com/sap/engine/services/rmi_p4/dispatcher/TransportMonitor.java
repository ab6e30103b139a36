/*
 * Builds and keeps the transport profile of this cluster node for the P4 remote-call service. The
 * constructor reads timeouts, the maximum request size, an optional forced profile, the listener
 * port and the bind hosts from the service properties. It opens the listener sockets and assembles
 * a profile string of addresses followed by layer:port pairs. Transports named in allTransports
 * are opened at once when their service status is 5; the transport event callbacks open or close
 * them later and extend and broadcast the profile to the node's cluster group. A configured forced
 * profile replaces the computed string and port table and suppresses every broadcast.
 */
package com.sap.engine.services.rmi_p4.dispatcher;

import com.sap.engine.frame.ServiceException;
import com.sap.engine.frame.cluster.ClusterContext;
import com.sap.engine.frame.cluster.session.CommunicationSessionContext;
import com.sap.engine.frame.cluster.transport.TransportEventListener;
import com.sap.engine.frame.container.CommunicationContainerContext;
import com.sap.engine.lib.lang.Convert;
import com.sap.engine.services.rmi_p4.all.ConnectionProfile;
import com.sap.engine.services.rmi_p4.exception.P4ResourceAccessor;
import com.sap.engine.services.rmi_p4.log.P4Logger;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Responsible to register/unregister transport suppliers and to provide list of suppliers.
 */
public class TransportMonitor implements TransportEventListener {

  public static final int DEFAULT_PORT = 3011;
  public static final String PORT_PROPERTY = "port";
  public static final String NI_PORT_PROPERTY = "ni";

  public static final String NI_COMMUNICATION_LAYER = "SAPRouter";
  
  public static final String DEFAULT_PROPERTY_DELIMITERS = ":";
  public static final String DEFAULT_PROFILE_DELIMITER = "@";
  
  public static final String DEFAULT_COMMUNICATION_LAYER = "None";
  public static final String ALL_TRANSPORTS_PROPERTY = "allTransports";
  public static final String HOST_TO_BIND_PROPERTY = "bindHost";
  public static final String MAX_REQUEST_SIZE = "MaxRequestSize";
   
  public static final String GENERAL_FOR_ALLHOST = "0.0.0.0";
  public static final String GENERAL_FOR_ALLHOST_V6 = "0:0:0:0:0:0:0:0";
  public static final String LOCALHOST_V6 = "0:0:0:0:0:0:0:1";
  public static final String LOCALHOST_V4 = "127.0.0.1";

  public static final String INITIALIZE_CONNECTION_TIMEOUT = "InitializeConnectionTimeout";
  public static final String SEND_IN_QUEUE_TIMEOUT = "sendInQueueTimeout";
  
  public static final String FORCE_PROFILE_PROPERTY = "forceProfile";
  
  /**
   * Kept when the matching property is negative or not an integer; the constructor resets both to
   * 1000 in those cases.
   */
  private int sendInQueueTimeout = 1000;
  private int initializationTimeout = 1000;
  
  private int defaultReqSize = 16 * 1024 * 1024;//default max request size 16Mb
  /**
   * Replaced only when MaxRequestSize has an M or K suffix on a parseable integer; any other value
   * is logged and this default stays.
   */
  private int maxRequestSize = defaultReqSize;
	
  /**
   * Set only when bindHost is unset, blank or a wildcard; for an explicit host list it stays ""
   * until checkForLockal resolves the local address. defaultHost holds the same address, with IPv6
   * written as '#' plus dots.
   */
  private String host = "";
  private String defaultHost = "";
  private String nameHost = "";
  protected int listenerPort;
  protected int ni_listener_port;
  protected volatile int sslPort;
  protected volatile int httpPort;
  private int groupId;

  private CommunicationContainerContext ccc = null;
  private CommunicationSessionContext sessionContext;
  private ClusterContext clusterContext;
  /**
   * Transport name to its raw port text from the properties; filled before the service status is
   * checked, so the add and remove callbacks can find entries whose sockets were not opened yet.
   */
  private Hashtable suppliers = null; // <String, String>
  /**
   * Port (Integer) to layer name; the getter hands out this table itself, so callers see later
   * additions.
   */
  private Hashtable availableTransports = new Hashtable();
  private StringBuffer transportProfiles;
  private Properties sp = null;
  private boolean isGenHost = false;
  
  /**
   * Static, so the forced flag and address are shared by every instance and read through the
   * static getters.
   */
  private static boolean forceProfile = false;
  private static String forcedIP = null;
  private String forcedProfileString = null;
  private Hashtable forcedTransports = new Hashtable();
  
  /**
   * Local addresses already in the profile, in profile notation; checkAddress consults it to spot
   * a new one.
   */
  private HashSet ips;
  
  private P4ServiceFrame frame;

  public TransportMonitor(P4ServiceFrame frame, Properties sp) throws ServiceException {
    ccc = frame.serviceContext.getContainerContext();
    suppliers = new Hashtable();
    ips = new HashSet();
    sessionContext = frame.serviceContext.getClusterContext().getCommunicationSessionContext();
    clusterContext = frame.serviceContext.getClusterContext();
    groupId = clusterContext.getClusterMonitor().getCurrentParticipant().getGroupId();
    this.sp = sp;
    this.frame = frame;
    
    try {
      // A non-numeric value throws NumberFormatException, handled by the catch below.
      initializationTimeout = Integer.parseInt(sp.getProperty(INITIALIZE_CONNECTION_TIMEOUT, "1000"));  
      if (initializationTimeout < 0) {
        P4ServiceFrame.logWarning(TransportMonitor.class.getName() + " constructor : Incorect timeout value: \"" + INITIALIZE_CONNECTION_TIMEOUT
          + "\"=" + initializationTimeout + " in property file. Using default 1000");
        
        initializationTimeout = 1000;
      }
    }
    catch (Exception e) {
      P4ServiceFrame.logWarning(TransportMonitor.class.getName() + " constructor : Incorect timeout value: \"" + INITIALIZE_CONNECTION_TIMEOUT
          + "\" in property file. Using default 1000");
      initializationTimeout = 1000;
    }
    
    try {
    	sendInQueueTimeout = Integer.parseInt(sp.getProperty(SEND_IN_QUEUE_TIMEOUT, "1000"));  
    	if (sendInQueueTimeout < 0) {
    		P4ServiceFrame.logWarning(TransportMonitor.class.getName() + " constructor : Incorect timeout value: \"" + SEND_IN_QUEUE_TIMEOUT
    				+ "\"=" + sendInQueueTimeout + " in property file");
    	    
    		sendInQueueTimeout = 1000;
    	}
    }
    catch (Exception e) {
    	P4ServiceFrame.logWarning(TransportMonitor.class.getName() + " constructor : Incorect timeout value: \"" + SEND_IN_QUEUE_TIMEOUT
    			+ "\" in property file. Using default 1000");
    	sendInQueueTimeout = 1000;
    }
    
    String maxS = sp.getProperty(MAX_REQUEST_SIZE);
    if (maxS != null) {
        int power = 0;
        // The suffix is matched case-insensitively: 20 for M, 10 for K, 0 for neither.
        power = maxS.toUpperCase().endsWith("M") ? 20 : maxS.toUpperCase().endsWith("K") ? 10 : 0;
        if (power != 0) {
            try {
                // The suffix is cut off and the number scaled: "16M" gives 16 * 2^20 = 16777216,
                // "512k" gives 512 * 2^10 = 524288.
                int p = Integer.parseInt(maxS.substring(0, maxS.length() - 1));
                maxRequestSize = p * (int)Math.pow(2, power);
            }
            catch (Exception nfe) {
                P4ServiceFrame.logErr(TransportMonitor.class.getName() + " constructor :  Cannot parse " + MAX_REQUEST_SIZE + " property correctly -> maxRequestSize is set : " + maxS);
            }
        }
        else {
            P4ServiceFrame.logErr(TransportMonitor.class.getName() + " constructor :  Cannot parse " + MAX_REQUEST_SIZE + " property correctly -> maxRequestSize is set : " + maxS + ". Set M for Mb or K for Kb.");
        }
    }
    
    forcedProfileString =  sp.getProperty(FORCE_PROFILE_PROPERTY);
    if (forcedProfileString != null && forcedProfileString.trim().length() != 0) {
      try {
        // Without '@', indexOf returns -1 and substring throws, so the string is logged and not
        // used.
        forcedIP = forcedProfileString.substring(0, forcedProfileString.indexOf(DEFAULT_PROFILE_DELIMITER));
        StringTokenizer stk = new StringTokenizer(forcedProfileString.substring(forcedProfileString.indexOf(DEFAULT_PROFILE_DELIMITER)), DEFAULT_PROPERTY_DELIMITERS);
        stk.nextToken();
        while(stk.hasMoreTokens()) {
          String commLayer = stk.nextToken();
          // A layer without a following port makes nextToken throw, which ends parsing in the
          // catch.
          Integer integer = new Integer(stk.nextToken());
          forcedTransports.put(integer,commLayer);
        }
        
        // Reached only when the whole string parsed; otherwise forceProfile stays false.
        forceProfile = true;
      }
      catch (Exception e) {
        P4ServiceFrame.logErr("Invalid forced profile: " + forcedProfileString + " will not be used");
      }
    }
    
	// A missing property yields "3011" and a value of 0 also maps to 3011; a non-integer aborts
	// the service start. The SAPRouter layer reuses the same port.
	String port = sp.getProperty(PORT_PROPERTY, Integer.toString(DEFAULT_PORT));
	try {
	  listenerPort = Integer.parseInt(port);
      listenerPort = (listenerPort == 0) ? DEFAULT_PORT : listenerPort;
      ni_listener_port = listenerPort;
    }
    catch (NumberFormatException nfe) {
      P4ServiceFrame.logErr(TransportMonitor.class.getName() + " constructor : Incorect port value: \"" + PORT_PROPERTY + "\" in property file.");
      throw new ServiceException(nfe.getMessage() + "\n" + TransportMonitor.class.getName() + " constructor : Incorect port value: \"" + PORT_PROPERTY + "\" in property file");
    }    
    
    String bindHost = sp.getProperty(HOST_TO_BIND_PROPERTY);
    if((bindHost != null) && ((bindHost.indexOf(GENERAL_FOR_ALLHOST) != -1) || (bindHost.indexOf(GENERAL_FOR_ALLHOST_V6) != -1)||(bindHost.equals("::")))) {
        isGenHost = true;
    }
    
    // No explicit host list: the profile lists every local address, collected from the network
    // interfaces or, failing that, from a DNS lookup of the local host name.
    if (bindHost == null || bindHost.trim().length() == 0 || isGenHost) {
      InetAddress[] multi = null;
      try {
        host = InetAddress.getLocalHost().getHostAddress();
        defaultHost = host;
        // IPv6 addresses are written as '#' with dots instead of colons, e.g. "fe80:0:0:0:0:0:0:1"
        // becomes "#fe80.0.0.0.0.0.0.1", so they do not collide with the ':' profile delimiter.
        if(defaultHost.indexOf(':') != -1) {
            defaultHost = "#" + defaultHost.replace(':','.');
        }
        bindHost = host;
        nameHost = InetAddress.getByName(host).getHostName();
        // Returns null only when the interface enumeration fails, in which case name resolution is
        // used instead.
        multi = getAllLocalAddressess();
        if(multi == null) {
            multi = InetAddress.getAllByName(nameHost);
        }
      }
      catch (UnknownHostException unknownHost) {
        try {
          // The local host could not be resolved, so the loopback address is used as the host.
          host = InetAddress.getByName(LOCALHOST_V4).getHostAddress();
          defaultHost = host;
          if(defaultHost.indexOf(':') != -1) {
              defaultHost = "#" + defaultHost.replace(':','.');
          }
          bindHost = host;
          nameHost = InetAddress.getByName(host).getHostName();
          multi = InetAddress.getAllByName(nameHost);
        }
        catch (UnknownHostException unHost) {
          P4ServiceFrame.logErr("ID 011061: P4 service: Error in getting local host address.");          
        }
      }
      String host0 = "" ;
      for (int i=0; i < multi.length; i++) {
      	  String hostAddress = multi[i].getHostAddress();
          if(hostAddress.indexOf(':') != -1) {
            hostAddress = "#" + hostAddress.replace(':','.');
          }
          ips.add(hostAddress);
          host0 += hostAddress + DEFAULT_PROFILE_DELIMITER;
      }
      try {
    	if (isGenHost) {
          sessionContext.openServerSocket(GENERAL_FOR_ALLHOST, listenerPort, "", 512, 1);
    	}
      }
      catch (IOException io) {
        P4ServiceFrame.logInfo(TransportMonitor.class.getName() + " constructor :  can't open  server socket");
        throw new ServiceException(io.getMessage() + "\n" + TransportMonitor.class.getName() + " constructor : can't open  server socket.");
      }      
      transportProfiles = new StringBuffer(host0);
    }
    else {
      try {
		StringTokenizer st;
		// A list without ';' that contains '.' is split on ':' (IPv4 hosts); otherwise ';' is the
		// separator, so IPv6 hosts with colons stay whole.
		if(bindHost.indexOf(';') == -1) {
			if ((bindHost.indexOf('.') != -1)) {
				 st = new StringTokenizer(bindHost, ":");
			} else {
				 st = new StringTokenizer(bindHost, ";");
			}
		} else {
			 st = new StringTokenizer(bindHost, ";");  
		}
        String host1 = ""; 
        while (st.hasMoreTokens()) {
          String tempHost = st.nextToken();
        
        	  // Each listed host gets its own listener on the same port; once an all-zero IPv6
        	  // entry sets isGenHost, later hosts get none.
        	  if (!isGenHost) {
        		sessionContext.openServerSocket(tempHost, listenerPort, "", 512, 1);
        	  }
        	  // A colon host is resolved to its canonical text; the unspecified IPv6 address marks
        	  // bind-to-all and is left out of the profile, though its socket is already open.
        	  if(tempHost.indexOf(':') != -1) {
        	    tempHost = InetAddress.getByName(tempHost).getHostAddress();
        		if(tempHost.equals(GENERAL_FOR_ALLHOST_V6)) {
        		    isGenHost = true;
        		    continue;
        		}
        	    tempHost = "#" + tempHost.replace(':','.');   
               }
        	  host1 += tempHost + DEFAULT_PROFILE_DELIMITER;        	  
        }
        transportProfiles = new StringBuffer(host1);
      }
      catch (Exception io) {
        P4ServiceFrame.logInfo(TransportMonitor.class.getName() + " constructor :  can't open  server socket");
        throw new ServiceException(io.getMessage() + "\n" + TransportMonitor.class.getName() + " constructor : can't open  server socket.");
      }
    }
    // Only the None layer enters the port table; the SAPRouter pair shares the same port and is
    // only advertised in the profile.
    availableTransports.put(new Integer(listenerPort), DEFAULT_COMMUNICATION_LAYER);
    transportProfiles.append(DEFAULT_PROPERTY_DELIMITERS);
    transportProfiles.append(DEFAULT_COMMUNICATION_LAYER);
    transportProfiles.append(DEFAULT_PROPERTY_DELIMITERS);
    transportProfiles.append(listenerPort);
    transportProfiles.append(DEFAULT_PROPERTY_DELIMITERS);
    transportProfiles.append(NI_COMMUNICATION_LAYER);
    transportProfiles.append(DEFAULT_PROPERTY_DELIMITERS);
    transportProfiles.append(ni_listener_port);

    HashSet tempSet = new HashSet();
    tempSet.add(new ConnectionProfile(DEFAULT_COMMUNICATION_LAYER, host, listenerPort));
    tempSet.add(new ConnectionProfile(NI_COMMUNICATION_LAYER, host, ni_listener_port));
    
    port = null;

    // A ':'-separated list of transport names; each name is itself a property key holding that
    // transport's port.
    String transports = sp.getProperty(ALL_TRANSPORTS_PROPERTY);
    if (transports != null) {
	  StringTokenizer tokenizer = new StringTokenizer( transports, DEFAULT_PROPERTY_DELIMITERS);
      int _port = 0;
      synchronized (this) {
        while (tokenizer.hasMoreTokens()) {
          String nextToken = tokenizer.nextToken();
          // A missing port property gives parseInt(null), which also throws NumberFormatException
          // and skips the name.
          port = sp.getProperty(nextToken);
          // check for valid port
          try {
            _port = Integer.parseInt(port);
          }
          catch (NumberFormatException nfe) {
            P4ServiceFrame.logInfo(TransportMonitor.class.getName() + " constructor :  Incorrect port value: \"" + nextToken + "\" in property file.");
            continue;
          }
          // update properties
          suppliers.put(nextToken, port);
          synchronized (this) {
            byte state = -1;
            try {
              int i = 0;
              // For a name like "svc/part" the status comes from the service named before '/'.
              if ((i = nextToken.indexOf("/")) > 0) {
                String ss= nextToken.substring(0, i);
                state = ccc.getSystemMonitor().getService(ss).getStatus();
              }
              else {
                state = ccc.getSystemMonitor().getService(nextToken).getStatus();
              }
            }
            catch (Exception e) {
            	// An unknown service or failing lookup skips only the socket; the supplier entry
            	// stays.
            	continue;
            }
            // Only at status 5 is the socket opened now; other states leave it to the supplier
            // callback.
            if (state == 5) {
              try {
                sessionContext.openServerSocket(_port, nextToken);
                // None, httptunneling and ssl publish logon info under separate codes;
                // httptunneling and ssl also keep their port in a field.
                if(nextToken.equalsIgnoreCase(DEFAULT_COMMUNICATION_LAYER)) {
                    frame.putLogonInfo(3,_port,true);
                } else if(nextToken.equalsIgnoreCase("httptunneling")) {
                    httpPort = _port;
                    frame.putLogonInfo(5,_port,true);
                }else if(nextToken.equalsIgnoreCase("ssl")) {
                    sslPort = _port;
                    frame.putLogonInfo(4,_port,true);
                }
                // Only a successfully opened transport enters the port table and the profile.
                tempSet.add(new ConnectionProfile(nextToken, host, _port));
                availableTransports.put(new Integer(_port), nextToken);
                transportProfiles.append(DEFAULT_PROPERTY_DELIMITERS);
                transportProfiles.append(nextToken);
                transportProfiles.append(DEFAULT_PROPERTY_DELIMITERS);
                transportProfiles.append(port);
                P4ServiceFrame.logInfo(TransportMonitor.class.getName() + " constructor : Service " + nextToken + " opened server socket on " + port);
              }
              catch (Exception e) {
                P4ServiceFrame.logErr(TransportMonitor.class.getName() + " constructor : Service " + nextToken + " cannot open server socket on " + port);
              }
            }
          }
        }
      }
    }
  }


  public String getHost() {
    return host;
  }

  public Hashtable getRefereceToAvailableTransports() {
    // The forced table replaces the computed one entirely while a forced profile is active.
    if(forceProfile) {
      return forcedTransports;
    }
    return availableTransports;
  }

  public String getAllProfiles() {
    if(forceProfile) {
      return forcedProfileString;
    }
    return transportProfiles.toString();
  }

  // implementation of TransportEventListener interface

  public synchronized void transportSupplierAdded(String supplierName) {
    // Opens the socket of a configured supplier, records it and, when its name is new to the
    // profile, appends it and broadcasts the profile; names absent from suppliers are only traced.
    if (P4ServiceFrame.location != null) {
      P4ServiceFrame.location.debugT(TransportMonitor.class.getName() + ".transportSupplierAdded(String supplierName) adding supplier: " + supplierName);
    }
    //check if this supplier is listed in the service configuration
    if (suppliers.containsKey(supplierName)) {
      int port = 0;
      try {
		// The stored text came from the properties; a non-integer ends the call after logging.
		port = Integer.parseInt((String)suppliers.get(supplierName));
	  }
	  catch (Exception ex) {
	  	P4ServiceFrame.logInfo(ex.getMessage() + "\nID 011016: <Rmi_P4 Service>: Incorrect port value: \"" + supplierName + "\" in property file.");
        return;
	  }
      int bothPort = 0;
      String httpsPort = null;
      // A port of 0 is treated as not configured and nothing is opened.
      if (port != 0) {
        try {
          sessionContext.openServerSocket(port, supplierName);
          availableTransports.put(new Integer(port), supplierName);
          if(supplierName.equalsIgnoreCase("httptunneling")) {
              httpPort = port;
              frame.putLogonInfo(5,port,true);
          }else if(supplierName.equalsIgnoreCase("ssl")) {
              sslPort = port;
              frame.putLogonInfo(4,port,true);
          }
          // The check is a substring search over the whole profile text, so a name already present
          // anywhere stops the append and the broadcast.
          if (transportProfiles.toString().indexOf(supplierName) == -1) {
	        StringBuffer transport = new StringBuffer();
	        transport.append(DEFAULT_PROPERTY_DELIMITERS);
	        transport.append(supplierName);
	        transport.append(DEFAULT_PROPERTY_DELIMITERS);
	        transport.append(port);
	        transportProfiles.append(transport.toString());
	        // For ssl an extra https pair is advertised: the "https" property port is opened as an
	        // ssl listener when it differs; if it is missing or invalid, the ssl port is
	        // advertised as https.
	        if(supplierName.equals("ssl")){
	          try{
	            httpsPort = sp.getProperty("https");            
	            bothPort = Integer.parseInt(httpsPort);
	              if(bothPort != port){
	                sessionContext.openServerSocket(bothPort, "ssl");
	                P4ServiceFrame.logInfo("Service https opened server socket on "+bothPort);         
	              }           
	          }catch(Exception ex){
	            bothPort = port;
	          }
	          transportProfiles.append(DEFAULT_PROPERTY_DELIMITERS+"https"+DEFAULT_PROPERTY_DELIMITERS+bothPort);     
	        }
          // The cluster group receives the full profile only when it actually grew.
          sendProfileAvailable(transportProfiles.toString());
          }
          P4ServiceFrame.logInfo("Service " + supplierName + " opened server socket on " + port);
        } catch (Exception ioex) {
          P4ServiceFrame.logErr(ioex.getMessage() + "\nID 011017: <Rmi_P4 Service>: Can't open: \"" + supplierName + "\" port:" + port);
        }
      }
    }  else {
      if (P4ServiceFrame.location != null) {
        P4ServiceFrame.location.debugT(TransportMonitor.class.getName() + ".transportSupplierAdded(String supplierName) just for info : " + supplierName + " -> isn't contained in the p4 supports.");
      }
    }
  }
  
  /**
   * Undoes transportSupplierAdded for a configured supplier: clears the http or ssl port field,
   * closes the https listener for ssl and then the supplier's own port. The port table and profile
   * text keep their entries.
   */
  public void transportSupplierRemoved(String supplierName) {
  	if (suppliers.get(supplierName) != null) {

      int port = 0;
      try {
		port = Integer.parseInt((String)suppliers.get(supplierName));
	  }
	  catch (NumberFormatException nfe) {
	  	P4ServiceFrame.logInfo(nfe.getMessage() + "\nID 011016: <Rmi_P4 Service>: Incorrect port value: \"" + supplierName + "\" in property file.");
        return;
	  }
      if(supplierName.equalsIgnoreCase("httptunneling")) {
          httpPort = 0;
          frame.putLogonInfo(5,port,false);
      }else if(supplierName.equalsIgnoreCase("ssl")) {
          sslPort = 0;
          frame.putLogonInfo(4,port,false);
      }
      int bothPort = 0;
      if(supplierName.equals("ssl")){
        try{
          // The https port is read from the properties, as in transportSupplierAdded. If it is
          // not set there, parseInt(null) throws NumberFormatException, which is logged.
          bothPort = Integer.parseInt(sp.getProperty("https"));
          sessionContext.closeServerSocket(bothPort);
          P4ServiceFrame.logInfo(TransportMonitor.class.getName() + ".transportSupplierRemoved(String supplierName) https closed server socket on " + bothPort);
        }catch(NumberFormatException e){
            P4ServiceFrame.logInfo(TransportMonitor.class.getName() + ".transportSupplierRemoved(String supplierName) cannot close service port " + bothPort);
        }
      }  
        	
      port = 0;
      try {
		port = Integer.parseInt((String)suppliers.get(supplierName));
	  }
	  catch (Exception ex) {
	  	P4ServiceFrame.logInfo(ex.getMessage() + "\n" + TransportMonitor.class.getName() + ".transportSupplierRemoved(String supplierName) Incorrect port value: \"" + supplierName + "\" in property file.");
        return;
	  }            

      // Port 0 means no socket was opened, so there is nothing to close.
      if (port != 0) {
	    try {
	      sessionContext.closeServerSocket(port);
	      P4ServiceFrame.logInfo(TransportMonitor.class.getName() + ".transportSupplierRemoved(String supplierName) Service " + supplierName + " closed server socket on " + port);
	    } catch (Exception e) {
	      P4ServiceFrame.logInfo(TransportMonitor.class.getName() + ".transportSupplierRemoved(String supplierName) Service " + supplierName + " cannot close server socket on " + port);
	    }
      }
    }
  }
  
  /**
   * Queue damage and recovery need no action here.
   */
  public void transportLayerDamaged(String queueDescription) {
  }
  
  public void transportLayerRecovered(String queueDescription) {
  }
  
  /**
   * Broadcasts the profile to this node's group unless a profile is forced; failures are only
   * logged, so the caller never sees them.
   */
  protected void sendProfileAvailable(String profile) {
   if(!forceProfile) {
      // Two bytes per character, matching Convert.writeUStringToByteArr; e.g. a 40-character
      // profile needs 80 bytes.
      int len = profile.length() * 2;
      byte[] arr = new byte[len];
      Convert.writeUStringToByteArr(arr, 0, profile);
      try {
    	clusterContext.getMessageContext().send(groupId, (byte)2, 6, arr, 0, len);
      }
      catch(Exception ex) {
    	P4ServiceFrame.logInfo(TransportMonitor.class.getName() + ".sendProfileAvailable(String profile) " + ex.getMessage());
      }
    }
  }  
  
  /**
   * Returns true only when the port is registered for exactly the given type and the host resolves
   * to one of this node's addresses; every other path, including resolution failures, returns
   * false.
   */
  public synchronized boolean checkForLockal(String type, String host, int port) {
    String suppType = (String)availableTransports.get(new Integer(port));
    if(suppType != null && suppType.equals(type)){
      // Resolves this node's address on first use when the constructor left it empty or set to the
      // wildcard; failure leaves it unchanged.
      if(this.host.equals("") || this.host.equals(GENERAL_FOR_ALLHOST)) {
        try {
          this.host = InetAddress.getLocalHost().getHostAddress();
          defaultHost = this.host;
          if(defaultHost.indexOf(':') != -1) {
              defaultHost = "#" + defaultHost.replace(':','.');
          }
        }
        catch (UnknownHostException e) {
        }
      }
      // Reverses the profile notation, e.g. "#fe80.0.0.0.0.0.0.1" becomes "fe80:0:0:0:0:0:0:1", so
      // the lookup below can parse it.
      if(host.indexOf('#') == 0){
          host = host.substring(1).replace('.',':');
      }
      String[] allHosts = null;
      String bindHostProperty = sp.getProperty(HOST_TO_BIND_PROPERTY);    
      // Bound to all addresses or no bindHost: candidates are the interface addresses, else DNS
      // results for the local or loopback name.
      if(isGenHost || bindHostProperty == null) {
          try {
            String localHost = InetAddress.getLocalHost().getHostAddress();
            String nameLocalHost = InetAddress.getByName(localHost).getHostName();
            InetAddress[] multis = null;
            multis = getAllLocalAddressess();
            if(multis == null)
             multis = InetAddress.getAllByName(nameLocalHost);
            
    
            if(multis != null) {
              allHosts = new String[multis.length];
              for (int i = 0; i<multis.length; i++) {
                  allHosts[i] = multis[i].getHostAddress();
              }
            }
          }
          catch (UnknownHostException uhex) {
            if (P4ResourceAccessor.location.beDebug()) P4ResourceAccessor.location.debugT(P4Logger.exceptionTrace(uhex));
            try {
              String localHost = InetAddress.getByName(LOCALHOST_V4).getHostAddress();
              String nameLocalHost = InetAddress.getByName(localHost).getHostName();
              InetAddress[] multis = InetAddress.getAllByName(nameLocalHost);
              if(multis != null) {
                allHosts = new String[multis.length];
                for (int i = 0; i<multis.length; i++) {
                    allHosts[i] = multis[i].getHostAddress();
                }
              }
            }
            catch (UnknownHostException uhex2) {
              if (P4ResourceAccessor.location.beDebug()) P4ResourceAccessor.location.debugT(P4Logger.exceptionTrace(uhex2));
              return false;
            }
          }
      }else {
          // An explicit bindHost list is split on ':' and taken as the set of local addresses.
          StringTokenizer st = new StringTokenizer(bindHostProperty, ":");
          Vector ipss = new Vector();
        	while (st.hasMoreTokens()) {
        	       ipss.addElement(st.nextToken());	       
        	}       	
            allHosts = (String[])ipss.toArray(new String[0]);            
      }      
      // An empty type or the SAPRouter layer is compared as the default None layer, since
      // SAPRouter shares the default port.
      if(type.equals("") || type.equals(NI_COMMUNICATION_LAYER)) {
          type = DEFAULT_COMMUNICATION_LAYER;
      }

      try {
        // Turns a name into its literal address so it can match the address strings by plain
        // equality.
        host = InetAddress.getByName(host).getHostAddress();
      }
      catch (UnknownHostException e) {
        return false;
      }
      // With no candidate list the method falls through to false.
      if(allHosts != null) {
        for(int i = 0; i < allHosts.length; i++) {
          if(allHosts[i].equals(host)){
            suppType = (String)availableTransports.get(new Integer(port));
            if(suppType != null) {
              return suppType.equals(type);
            }
            return false;
          }
        }        
          return false;
      }
    }
    return false;
  }

  public int getMaxRequestSize() {
	return maxRequestSize;
  }

  public int getInitializationTimeout() {
    return initializationTimeout;
  }
  
  public int getSendInQueueTimeout() {
	return sendInQueueTimeout;
  }
  
  public static boolean isForcedProfile() {
    return forceProfile;
  }
  
  public static String getFocedAddress() {
    return forcedIP;
  }
  
  public String getDefaultHost() {
    return defaultHost;
  }
  
  /**
   * When bound to all addresses, advertises a new non-loopback address of this node: it is
   * remembered, prepended to the profile and the whole profile is sent, waiting for an answer.
   */
  protected void checkAddress(String host) {
  	//if not bound to all hosts, forced or this address is already known or local then return;
  	if(!isGenHost || forceProfile || ips.contains(host) || host.equals(LOCALHOST_V4) || host.equals(LOCALHOST_V6)) {
  		return;
  	}
  	ips.add(host);
  	// Inserting '@' then the host at position 0 yields "host@" in front, keeping the address-list
  	// format.
  	transportProfiles.insert(0, DEFAULT_PROFILE_DELIMITER);
  	transportProfiles.insert(0, host);
  	String profile = transportProfiles.toString();
  	P4ServiceFrame.logInfo(TransportMonitor.class.getName() + " sending new profile to server : " + profile);
  	
    int len = profile.length() * 2;
    byte[] arr = new byte[len];
    Convert.writeUStringToByteArr(arr, 0, profile);
    try {
  	  // Unlike sendProfileAvailable this waits for an answer; a failure is logged and the address
  	  // stays in ips and the profile.
  	  clusterContext.getMessageContext().sendAndWaitForAnswer(groupId, (byte)2, 6, arr, 0, len, 0L);
  	  P4ServiceFrame.logInfo(TransportMonitor.class.getName() + " registration completed");
    }
    catch(Exception ex) {
      P4ServiceFrame.logInfo(TransportMonitor.class.getName() + "checkAddress(String host) " + ex.getMessage());
    }
  }
  
  
  /**
   * Collects the distinct addresses of all network interfaces except the IPv4 and IPv6 loopback,
   * in no defined order; returns null on any failure so callers fall back to DNS.
   */
  public static InetAddress[] getAllLocalAddressess() {
	  try {
		// NetworkInterface is reached through reflection, so its absence or an error lands in the
		// catch and yields null.
		Class cl = Class.forName("java.net.NetworkInterface");
		Method m = cl.getMethod("getNetworkInterfaces");
		HashSet newip = new HashSet();
		Enumeration interfaces = (Enumeration) m.invoke(null, null);
		Object networkInterface,inetAddress;
		while(interfaces.hasMoreElements()) {
		  networkInterface = interfaces.nextElement();
		  Method getInetAddresses = networkInterface.getClass().getMethod("getInetAddresses", null);
		  Enumeration addresses = (Enumeration) getInetAddresses.invoke(networkInterface, null);
		  while(addresses.hasMoreElements()) {
		    inetAddress = addresses.nextElement();
            String address = ((InetAddress)inetAddress).getHostAddress();
            if(address.equals(LOCALHOST_V4) || address.equals(LOCALHOST_V6)) {
              continue;
            }      
	        newip.add(inetAddress);
		  }
		}
	   // May be an empty array when only loopback addresses exist; callers then use it as-is.
	   return (InetAddress[])newip.toArray(new InetAddress[0]);
	  } catch (Exception e) {
        P4ServiceFrame.logWarning(TransportMonitor.class.getName() + "getAllLocalAddresses" + e.getMessage());
	  }
	  return null;
  }
}
