package com.sap.engine.services.dbpool.deploy;

import com.sap.engine.services.deploy.ear.common.CloneUtils;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

/**
 *  This class represents the structural data of the data source
 *  as its description in the data source application descriptor
 *
 */
public class JDBCDescriptor implements Serializable {

  static final long serialVersionUID = -558970533333168525L;

  public static final int DEFAULT_MAX_CONNECTIONS_NUMBER  = 25;
  public static final int DEFAULT_MAX_TIME_TO_WAIT_FOR_CONNECTION = 60;

  public static final String DEFAULT_SQL_ENGINE = "open_sql";

  /**
   * Printed in place of secrets in getInfo. It is not written back into the stored fields.
   */
  public static final String CONFIDENTIAL_DATA = "**********";

  private String description = null;
  private String driverName = null;
  private String dataSourceName = null;
  private String[] aliases = null;
  private int maxConnections = DEFAULT_MAX_CONNECTIONS_NUMBER;
  /**
   * -1 matches no java.sql.Connection isolation constant and means unset.
   */
  private int isolationLevel = -1;
  private int initConnections = 0;
  /**
   * In seconds, as getInfo labels it.
   */
  private int maxTimeToWaitConn = DEFAULT_MAX_TIME_TO_WAIT_FOR_CONNECTION;
  private boolean newDriver = false;

  private String driverClassName = null;
  private String url = null;
  private String username = null;
  private String password = null;

  private String cpdsClassName = null;
  private String xadsClassName = null;
  private boolean xadsFlag = false;
  private String objectFactory = null;

  private Properties props20 = null;
  private Properties props1x = null;

  private int connLifetime = 0;
  private int runCleanupThread = 0;

  private String sqlEngine = DEFAULT_SQL_ENGINE;

  private boolean defaultDSFlag = false;

  private String dbConnectInfo = null;


  // constructor
  public JDBCDescriptor() { }

  public String getDescription() {
    return description;
  } //end of getDescription()

  public void setDescription(String _description) {
    description = _description;
  } //end of setDescription(String)

  public String getDataSourceName() {
    return dataSourceName;
  } //end of getDataSourceName()

  public void setDataSourceName(String _dataSourceName) {
    dataSourceName = _dataSourceName;
  } //end of setDataSourceName(String)

  public String getDriverName() {
    return (driverName);
  } //end of getDriverName()

  public void setDriverName(String driver_name) {
    driverName = driver_name;
  } //end of setDriverName(String)

  /**
   * Returns the stored array itself, so a caller changing its elements changes this descriptor.
   */
  public String[] getAliases() {
    return aliases;
  }

  public void setAliases(String[] alses) {
    aliases = alses;
  }

  public boolean isNewDriver() {
    return newDriver;
  } //end of isNewDriver()

  public void setNewDriver(boolean _newDriver) {
    newDriver = _newDriver;
  } //end of setNewDriver(boolean)

  public String getUsername() {
    return username;
  } //end of getUsername()

  public void setUsername(String _username) {
    username = _username;
  } //end of setUsername(String)

  public String getPassword() {
    return password;
  } //end of getPassword()

  public void setPassword(String _password) {
    password = _password;
  } //end of setPassword(String)

  public String getURL() {
    return url;
  } //end of getURL()

  public void setURL(String _url) {
    url = _url;
  } //end of setURL(String)

  public String getDriverClassName() {
    return driverClassName;
  } //end of getDriverClassName()

  public void setDriverClassName(String _driverClassName) {
    driverClassName = _driverClassName;
  } //end of setDriverClassName(String)

  public int getMaxConnections() {
    return maxConnections;
  } //end of getMaxConnections()

  public void setMaxConnections(int _maxConnections) {
    maxConnections = _maxConnections;
  } //end of setMaxConnections(int)

  public int getIsolationLevel() {
    return isolationLevel;
  } //end of getIsolationLevel()

  public void setIsolationLevel(int _isolationLevel) {
    isolationLevel = _isolationLevel;
  } //end of setIsolationLevel(int)

  public String getCPDSClassName() {
    return cpdsClassName;
  } //end of getCPDSClassName()

  public void setCPDSClassName(String _cpdsClassName) {
    cpdsClassName = _cpdsClassName;
  } //end of setCPDSClassName(String)

  public String getXADSClassName() {
    return xadsClassName;
  } //end of getXADSClassName()

  public void setXADSClassName(String _xadsClassName) {
    xadsClassName = _xadsClassName;
  } //end of setXADSClassName(String)

  public void setXADS(boolean _xadsFlag) {
    xadsFlag = _xadsFlag;
  } //end of setXADS(boolean)

  public boolean isXADS() {
    return xadsFlag;
  } //end of isXADS()

  public String getObjectFactory() {
    return objectFactory;
  } //end of getObjectFactory()

  public void setObjectFactory(String _objectFactory) {
    objectFactory = _objectFactory;
  } //end of setObjectFactory(String)

  public Properties getProps20() {
    return props20;
  } //end of getProps20()

  public void setProps20(Properties _props20) {
    props20 = _props20;
  } //end of setProps20(Properties)

  public Properties getProps1x() {
    return props1x;
  } //end of getProps1x()

  public void setProps1x(Properties _props1x) {
    props1x = _props1x;
  } //end of setProps1x(Properties)

  /**
   * The data source name's hash, which equals compares exactly, so equal descriptors hash alike.
   */
  public int hashCode() {
    return (dataSourceName == null) ? 0 : dataSourceName.hashCode();
  } //end of hashCode()

  public void setInitConnections(int _initConnections) {
    initConnections = _initConnections;
  } //end of setInitConnections(int)

  public int getInitConnections() {
    return (initConnections);
  } //end of getInitConnections()

  public void setMaxTimeToWaitConn(int _maxTimeToWaitConn) {
    maxTimeToWaitConn = _maxTimeToWaitConn;
  } //end of setMaxTimeToWaitConn(int)

  public int getMaxTimeToWaitConn() {
    return (maxTimeToWaitConn);
  } //end of getMaxTimeToWaitConn()

  public void setConnLifetime(int _connLifetime) {
    connLifetime = _connLifetime;
  } //end of setConnLifetime(int)

  public int getConnLifetime() {
    return (connLifetime);
  } //end of getConnLifetime()

  public void setRunCleanupThread(int _runCleanupThread) {
    runCleanupThread = _runCleanupThread;
  } //end of setRunCleanupThread(int)

  public int getRunCleanupThread() {
    return (runCleanupThread);
  } //end of getRunCleanupThread()

  /**
   * Expiry control needs both values positive; a zero or negative lifetime or cleanup interval,
   * the defaults, leaves it off.
   */
  public boolean isExpControlEnabled() {
    return (connLifetime > 0 && runCleanupThread > 0);
  } //end of isExpControlEnabled()

  public void setSQLEngine(String _sqlEngine) {
    sqlEngine = _sqlEngine;
  } //end of setSQLEngine(String)

  public String getSQLEngine() {
    return (sqlEngine);
  } //end of getSQLEngine()

  public boolean isOpenSQL() {
    // Case-insensitive, so "OPEN_SQL" counts too. A null engine makes both isOpenSQL and
    // isNativeSQL false, and any other engine name does the same.
    return ("open_sql".equalsIgnoreCase(sqlEngine));
  } //end of isOpenSQL()

  public boolean isNativeSQL() {
    return ("native_sql".equalsIgnoreCase(sqlEngine));
  } //end of isNativeSQL()

  public void setDefaultDS(boolean _defaultDSFlag) {
    defaultDSFlag = _defaultDSFlag;
  } //end of setDefaultDS(boolean)

  public boolean isDefaultDS() {
    return (defaultDSFlag);
  } //end of isDefaultDS()

  public void setDBConnectInfo(String _dbConnectInfo) {
    dbConnectInfo = _dbConnectInfo;
  } //end of setDBConnectInfo(String)

  public String getDBConnectInfo() {
    return (dbConnectInfo);
  } //end of getDBConnectInfo()

  /**
   * Returns the mask for null and non-null alike, so the stored length or presence of a password
   * never reaches getInfo output.
   */
  private String hidePassword(String pwd) {
    if (pwd == null) {
      return (CONFIDENTIAL_DATA);
    } else {
      return (CONFIDENTIAL_DATA);
    } //end of if ()
  } //end of hidePassword(String)

  public String getInfo() {
    StringBuffer sb = new StringBuffer();

    sb.append("\n DataSource name = " + dataSourceName);
    sb.append("\n DataSource description = " + (description == null ? "not specified" : description));
    sb.append("\n Driver library name = " + driverName);
    sb.append("\n SQL Engine type = " + sqlEngine);

    String isoLvlName;
    // Any value that is not a java.sql.Connection constant, including the default -1, prints as
    // "not specified".
    switch (isolationLevel) {
      case Connection.TRANSACTION_READ_COMMITTED: isoLvlName = "TRANSACTION_READ_COMMITTED"; break;
      case Connection.TRANSACTION_READ_UNCOMMITTED: isoLvlName = "TRANSACTION_READ_UNCOMMITTED"; break;
      case Connection.TRANSACTION_REPEATABLE_READ: isoLvlName = "TRANSACTION_REPEATABLE_READ"; break;
      case Connection.TRANSACTION_SERIALIZABLE: isoLvlName = "TRANSACTION_SERIALIZABLE"; break;
      case Connection.TRANSACTION_NONE: isoLvlName = "TRANSACTION_NONE"; break;
      default: isoLvlName = "not specified"; break;
    } //end of switch (isolationLevel)
    sb.append("\n Connection isolation level = " + isoLvlName);

    sb.append("\n Max connections allowed = " + maxConnections);
    sb.append("\n Initial connections number = " + initConnections);
    sb.append("\n Max time to wait for connection (in seconds) = " + maxTimeToWaitConn);

    sb.append("\n Free connection lifetime (in seconds) = " + connLifetime);
    sb.append("\n Cleanup thread starting interval (in seconds) = " + runCleanupThread);

    Enumeration enumeration;
    String key;
    boolean noProps = true;
    if (!newDriver) {
      sb.append("\n\n JDBC 1.x connection properties:");
      // For the default data source the driver class, URL and user are masked too, not only the
      // password.
      sb.append("\n   Driver classname = " + (defaultDSFlag ? CONFIDENTIAL_DATA : driverClassName));
      sb.append("\n   URL = " + (defaultDSFlag ? CONFIDENTIAL_DATA : url));
      sb.append("\n   User = " + (defaultDSFlag ? CONFIDENTIAL_DATA : username));
      sb.append("\n   Password = " + hidePassword(password));

      sb.append("\n\n Additional properties:");
      // props1x, like props20 in the 2.0 branch, may never have been set: then none are listed.
      enumeration = (props1x == null) ? new Properties().keys() : props1x.keys();
      while (enumeration.hasMoreElements()) {
        noProps = false;
        key = (String) enumeration.nextElement();
        // A key named "password" in any case is masked. Other keys print their raw value, and
        // casting a non-String key throws ClassCastException.
        sb.append("\n   " + key + " = " + (("password".equalsIgnoreCase(key)) ? hidePassword(props1x.getProperty(key)) : props1x.get(key)));
      } //end of while (enumeration.hasMoreElements())
    } else {
      sb.append("\n\n JDBC 2.0 connection properties:");
      sb.append("\n   ObjectFactory classname = " + (objectFactory == null ? "not specified" : objectFactory));
      if (xadsFlag) {
        sb.append("\n   XADataSource classname = " + xadsClassName);
      } else {
        sb.append("\n   ConnectionPoolDataSource classname = " + cpdsClassName);
      } //end of if ()

      sb.append("\n\n Additional properties:");
      enumeration = (props20 == null) ? new Properties().keys() : props20.keys();
      while (enumeration.hasMoreElements()) {
        noProps = false;
        key = (String) enumeration.nextElement();
        sb.append("\n   " + key + " = " + (("password".equalsIgnoreCase(key)) ? hidePassword(props20.getProperty(key)) : props20.get(key)));
      } //end of while (enumeration.hasMoreElements())
    } //end of if ()
    // Shared flag for both branches: set false by the first property seen, so the placeholder
    // appears only when the chosen property set is empty.
    if (noProps) {
      sb.append("\n   no additional properties specified.");
    } //end of if (noProps)

    return (sb.toString());
  } //end of getInfo()


  public boolean equals(Object obj) {
    // Null and any other type are not equal.
    if (!(obj instanceof JDBCDescriptor)) {
      return false;
    }
    JDBCDescriptor descr = (JDBCDescriptor) obj;

    // Only the branch matching newDriver is compared: the JDBC 1.x fields (driver class, URL,
    // user, password, props1x) when false, props20 and the object factory plus either the CPDS or
    // the XADS class name when true, chosen by xadsFlag, which two 2.0 descriptors must share. The
    // SQL engine is compared ignoring case, matching isOpenSQL and isNativeSQL.
    return ((driverName == null ? descr.driverName == null : driverName.equals(descr.driverName)) &&
            (dataSourceName == null ? descr.dataSourceName == null : dataSourceName.equals(descr.dataSourceName)) &&
            (aliases == null ? descr.aliases == null : Arrays.equals(aliases, descr.aliases)) &&
            (description == null ? descr.description == null : description.equals(descr.description)) &&
            (dbConnectInfo == null ? descr.dbConnectInfo == null : dbConnectInfo.equals(descr.dbConnectInfo)) &&
            (sqlEngine == null ? descr.sqlEngine == null : sqlEngine.equalsIgnoreCase(descr.sqlEngine)) &&
            (maxConnections == descr.maxConnections) &&
            (isolationLevel == descr.isolationLevel) &&
            (initConnections == descr.initConnections) &&
            (maxTimeToWaitConn == descr.maxTimeToWaitConn) &&
            (connLifetime == descr.connLifetime) &&
            (runCleanupThread == descr.runCleanupThread) &&
            (newDriver == descr.newDriver) &&
            (!newDriver || xadsFlag == descr.xadsFlag) &&
            (defaultDSFlag == descr.defaultDSFlag) &&
            (newDriver ? ((!xadsFlag) ? ((cpdsClassName == null ? descr.cpdsClassName == null : cpdsClassName.equals(descr.cpdsClassName)) &&
                                         (objectFactory == null ? descr.objectFactory == null : objectFactory.equals(descr.objectFactory)) &&
                                         (props20 == null ? descr.props20 == null : props20.equals(descr.props20))) :
                         (xadsClassName == null ? descr.xadsClassName == null : xadsClassName.equals(descr.xadsClassName)) &&
                         (objectFactory == null ? descr.objectFactory == null : objectFactory.equals(descr.objectFactory)) &&
                         (props20 == null ? descr.props20 == null : props20.equals(descr.props20))) :
                       ((driverClassName == null ? descr.driverClassName == null : driverClassName.equals(descr.driverClassName)) &&
                        (url == null ? descr.url == null : url.equals(descr.url)) &&
                        (username == null ? descr.username == null : username.equals(descr.username)) &&
                        (password == null ? descr.password == null : password.equals(descr.password)) &&
                        (props1x == null ? descr.props1x == null : props1x.equals(descr.props1x)))));
  } // end of equals()


  public String toString() {
    // Can return null when no data source name is set.
    return (dataSourceName);
  } // end of toString()


 /**
  * Creates a copy of this <code>JDBCDescriptor</code> instance.
  * String values are copied, and all array values and <code>java.util.Properties</code>
  * values are copied as well.
  *
  * @return   the copied JDBCDescriptor instance
  */
  public Object clone() {
    // Strings are copied as new objects, and arrays and Properties go through CloneUtils.
    // dbConnectInfo alone is shared by reference, which is harmless for an immutable String.
    // super.clone() is not used, so a field added later must be copied here by hand or the copy
    // will keep its default.
    JDBCDescriptor descr = new JDBCDescriptor();

    descr.driverName = getDriverName() != null ? new String(getDriverName()) : null;
    descr.description = getDescription() != null ? new String(getDescription()) : null;
    descr.dataSourceName = getDataSourceName() != null ? new String(getDataSourceName()) : null;
    descr.aliases = CloneUtils.cloneStringArray(getAliases());
    descr.sqlEngine = getSQLEngine() != null ? new String(getSQLEngine()) : null;

    descr.maxConnections = getMaxConnections();
    descr.isolationLevel = getIsolationLevel();
    descr.initConnections = getInitConnections();
    descr.maxTimeToWaitConn = getMaxTimeToWaitConn();

    descr.connLifetime = getConnLifetime();
    descr.runCleanupThread = getRunCleanupThread();

    descr.newDriver = isNewDriver();

    descr.defaultDSFlag = isDefaultDS();
    descr.dbConnectInfo = getDBConnectInfo();

    descr.driverClassName = getDriverClassName() != null ? new String(getDriverClassName()) : null;
    descr.url = getURL() != null ? new String(getURL()) : null;
    descr.username = getUsername() != null ? new String(getUsername()) : null;
    descr.password = getPassword() != null ? new String(getPassword()) : null;
    descr.props1x = CloneUtils.clonePropertiesString(props1x);

    descr.cpdsClassName = getCPDSClassName() != null ? new String(getCPDSClassName()) : null;
    descr.xadsClassName = getXADSClassName() != null ? new String(getXADSClassName()) : null;
    descr.xadsFlag = isXADS();
    descr.objectFactory = getObjectFactory() != null ? new String(getObjectFactory()) : null;
    descr.props20 = CloneUtils.clonePropertiesString(props20);

    return descr;
  } // end of clone()


} //end of class JDBCDescriptor
