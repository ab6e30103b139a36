/*
 * Runs the failover service's life cycle and reacts to container events about other services and
 * interfaces. The start method reads the service properties, picks file or database persistent
 * storage, hands it to the shell command, and publishes it both as an interface and through a
 * management interface. Container callbacks fill in what arrives later: the EJB serializator and
 * component context go to the serializator, the shell registers the command, and the timeout and
 * dbpool services together supply the database cleaner and data source. Those two services may
 * start in either order; the cleaner starts only once both are present. The stop method destroys
 * the storage and undoes the registrations.
 */
package com.sap.engine.services.failover;

import com.sap.engine.frame.ApplicationServiceContext;
import com.sap.engine.frame.ApplicationServiceFrame;
import com.sap.engine.frame.ServiceException;
import com.sap.engine.frame.container.event.ContainerEventListener;
import com.sap.engine.interfaces.connector.ComponentExecutionContext;
import com.sap.engine.interfaces.ejb.serialization.EJBSerializator;
import com.sap.engine.interfaces.shell.Command;
import com.sap.engine.interfaces.shell.ShellInterface;
import com.sap.engine.services.failover.command.FailoverInfoCommand;
import com.sap.engine.services.failover.db.DBCleaner;
import com.sap.engine.services.failover.exceptions.FailoverResourceAccessor;
import com.sap.engine.services.failover.serialization.ObjectSerializator;
import com.sap.engine.services.failover.storage.DatabasePersistentStorage;
import com.sap.engine.services.failover.storage.FilePersistentStorage;
import com.sap.engine.services.failover.storage.PersistentStorage;
import com.sap.engine.services.timeout.TimeoutManager;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;
import javax.sql.DataSource;

/**
 * Class, implementing the Failover Service methods, described in <code>com.sap.engine.frame.ApplicationServiceFrame</code> interface.
 * All the requests from the application server to this service get through this class.
 */
public class FailoverFrame implements ApplicationServiceFrame, ContainerEventListener {
  /**
   * Failover name, also used as the group of the failover shell commands.
   */
  public static final String FAILOVER_LOGGER_NAME = "failover";
    /**
     * Failover logging category.
     */
    private static final String FAILOVER_CATEGORY_SERVER = "/System/Server";
    /**
     * Failover logging location.
     */
    private static final String FAILOVER_LOCATION = "com.sap.engine.services.failover";
    /**
     * File persistent storage.
     */
    private static final String FILE_PERSISTENT_STORAGE = "File";
    /**
     * Database persistent storage.
     */
    private static final String DATABASE_PERSISTENT_STORAGE = "Database";
    
    /**
     * The context of this service.
     */
    private ApplicationServiceContext serviceContext = null;
    /**
     * The object serializator for this instance.
     */
    private ObjectSerializator serializator = null;
    /**
     * The persistent storage for this instance.
     */
    private PersistentStorage persistentStorage = null;
    /**
     * Specifies the root directory used by the file persistent storage. 
     */
    private String rootDirectory = null;
    /**
     * Shell interface.
     */
    private ShellInterface shell = null;
    /**
     * Shell commands, supported by the failover service.
     */
    private Command[] commands = null;
    /**
     * IDs of the shell commands registered in the shell.
     */
    private int commandsId = -1;

    /**
     * Static so that logInfo and traceInfo can use them; they stay null until initLog runs during
     * start, so calling either helper earlier throws a NullPointerException.
     */
    private static Category category = null;
    private static Location location = null;
    
    /**
     * Created when the timeout service starts and discarded when it begins to stop; it is started
     * only once dataSource is also known.
     */
    private DBCleaner dbCleaner = null;

    /**
     * Null until the dbpool service starts and the JNDI lookup succeeds, so database storage may
     * be built with no data source and get it later through setDataSource.
     */
    private DataSource dataSource = null;
    
    /**
     * Constructs a new <code>FailoverFrame</code> instance.
     */
    public FailoverFrame() {
      // start and the shell callback both use commands[0] as the FailoverInfoCommand, so this
      // array's first entry must remain that command.
      commands = new Command[] { new FailoverInfoCommand() };
    }
    
    public void start(ApplicationServiceContext appServiceContext) throws ServiceException {
      serviceContext = appServiceContext;
      serializator = new ObjectSerializator();
      // Must run before anything traces through location, such as the NamingException branch in
      // serviceStarted.
      initLog();
      // container event mask for service and interface events
      int mask = 244;
      // Container events for these names reach serviceStarted, beginServiceStop,
      // interfaceAvailable and interfaceNotAvailable below.
      Set names = new HashSet(3);
      names.add("ejbserialization");
      names.add("appcontext");
      names.add("shell");
      names.add("timeout");
      names.add("dbpool");
      appServiceContext.getServiceState().registerContainerEventListener(mask, names, this);

      // Read before the storage is chosen because both the file storage and the shell command use
      // this directory.
      rootDirectory = serviceContext.getServiceState().getProperty("RootDirectoryName");
      //failover command
      ((FailoverInfoCommand)commands[0]).setRootDir(rootDirectory);
      
      // A missing PersistentStorage property makes equals throw a NullPointerException, which
      // fails the start below; any value other than "File" selects database storage.
      String persistentStorageType = serviceContext.getServiceState().getProperty("PersistentStorage");
      try {
        if (persistentStorageType.equals(FILE_PERSISTENT_STORAGE)) {
          persistentStorage = new FilePersistentStorage(serializator, rootDirectory);
        } else {
          // dataSource holds whatever serviceStarted has set so far, possibly null; the dbpool
          // branch there passes the looked-up source on later.
          persistentStorage = new DatabasePersistentStorage(serializator, dataSource);
        }
      } catch (Exception e) {
        // Any failure while building the storage becomes a ServiceException, so the service does
        // not start without storage.
        throw new ServiceException("failover_0211", null, e);
      }
      //failover command
      ((FailoverInfoCommand)commands[0]).setStorage(persistentStorage);
      // Registered only after the command has received the same storage object.
      serviceContext.getContainerContext().getObjectRegistry().registerInterface(persistentStorage);

      FailoverManagementImpl managementInterface = new FailoverManagementImpl(persistentStorage);
      serviceContext.getServiceState().registerManagementInterface(managementInterface);
    }

    public void containerStarted() {
    }

    public void beginContainerStop() {
    }

    public void serviceStarted(String serviceName, Object serviceInterface) {
      // Either start order gives one started cleaner: if dbpool came first, dataSource is already
      // set and the cleaner starts here; if timeout came first, the cleaner waits and the dbpool
      // branch starts it.
      if (serviceName.equals("timeout")) {
        TimeoutManager timeoutManager = (TimeoutManager)serviceInterface;
        dbCleaner = new DBCleaner();
        dbCleaner.setTimeoutManager(timeoutManager);
        if (dataSource != null) {
          dbCleaner.setDataSource(dataSource);
          dbCleaner.start();
        }
      } else if (serviceName.equals("dbpool")) {
        Context naming = null;
        try {
          Properties p = new Properties();
      		// Lookups go through the engine's JNDI initial context factory, with the domain
      		// property set.
      		p.put(Context.INITIAL_CONTEXT_FACTORY, "com.sap.engine.services.jndi.InitialContextFactoryImpl");
          p.put("domain", "true");
          naming = new InitialDirContext(p);
          dataSource = (DataSource)naming.lookup("jdbc/notx/SAP/BC_FO");
          // Only database storage takes the data source; file storage is left as it is.
          if (persistentStorage != null && persistentStorage.getType().equals("DatabasePersistentStorage")) {
            ((DatabasePersistentStorage)persistentStorage).setDataSource(dataSource);
          }
          if (dbCleaner != null) {
            dbCleaner.setDataSource(dataSource);
            dbCleaner.start();
          }
        } catch (NamingException ne) {
          // A failed lookup is only traced, so dataSource keeps its earlier value and a waiting
          // cleaner stays unstarted.
          location.traceThrowableT(Severity.ERROR, null, ne);
        } finally {
          // The context is closed on every path; a failure while closing is ignored.
          if (naming != null) {
            try {
              naming.close();
            } catch (NamingException ne) {
            }
          }
        }
      }
    }

    public void serviceNotStarted(String serviceName) {
    }

    public void beginServiceStop(String serviceName) {
      // Unregistering and clearing the cleaner means a later restart of the timeout service builds
      // a new one instead of reusing the old.
      if (serviceName.equals("timeout")) {
        if (dbCleaner != null) {
          dbCleaner.unregister();
          dbCleaner = null;
        }
      }
    }

    public void serviceStopped(String serviceName) {
    }

    public void interfaceAvailable(String interfaceName, Object interfaceImpl) {
      // The serializator gets its collaborators one at a time as they become available; the shell
      // registration returns an id kept for unregistering.
      if (interfaceName.equals("ejbserialization")) {
          serializator.setEJBSerializator((EJBSerializator) interfaceImpl);
        } else if (interfaceName.equals("appcontext")) {
        	serializator.setComponentContext((ComponentExecutionContext)interfaceImpl);
        } else if (interfaceName.equals("shell")) {
          shell = (ShellInterface)interfaceImpl;
          commandsId = shell.registerCommands(commands);
        }
    }

    public void interfaceNotAvailable(String interfaceName) {
      if (interfaceName.equals("shell")) {
        // -1 marks the commands as not registered, which keeps this method and stop from
        // unregistering the same id twice.
        if (commandsId != -1) {
          shell.unregisterCommands(commandsId);
          commandsId = -1;
        }
        shell = null;
      } else if (interfaceName.equals("ejbserialization")) {
        // Clearing the collaborator keeps the serializator from holding an interface that is no
        // longer available.
        if (serializator != null) {
          serializator.setEJBSerializator(null);
        }
      } else if (interfaceName.equals("appcontext")) {
        if (serializator != null) {
          serializator.setComponentContext(null);
        }
      }
    }

    public void stop() {
      // Assumes start completed, since persistentStorage is set only there.
      persistentStorage.destroy();
      if (dbCleaner != null) {
        dbCleaner.unregister();
      }

      // The listener is removed before the shell commands, so no further container callbacks
      // arrive while stop finishes.
      serviceContext.getServiceState().unregisterContainerEventListener();
      if (commandsId != -1) {
        shell.unregisterCommands(commandsId);
        commandsId = -1;
      }
    }

    private void initLog() {
      // Both logging objects are also handed to FailoverResourceAccessor, so it uses the same
      // category and location as this class.
      category = Category.getCategory(FAILOVER_CATEGORY_SERVER);
      location = Location.getLocation(FAILOVER_LOCATION);
  
      FailoverResourceAccessor.init(category, location);
    }
    
    /**
     * Logs a message with its arguments to the server category at INFO severity.
     */
    public static void logInfo(String message, String[] args) {
      location.log(Severity.INFO, category, message, args);
    }
    
    /**
     * Writes the message to the trace at info level, in the context of the server category.
     */
    public static void traceInfo(String message, String[] args) {
      location.infoT(category, message, args);
    }

  public void markForShutdown(long time) {
  }

  /**
   * Property changes are accepted (true) but have no effect on the running service.
   */
  public boolean setServiceProperty(String key, String value) {
    return true;
  }

  public boolean setServiceProperties(Properties serviceProperties) {
    return true;
  }
    
  }
