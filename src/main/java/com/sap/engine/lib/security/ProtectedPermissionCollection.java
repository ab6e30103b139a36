/*
 * Holds the permissions granted to one named domain and answers access checks for it, loading its
 * contents lazily from a static PermissionStorageConnector when it is first queried. A permission
 * whose class yields a collection is kept in permissionCollections under that class; the rest sit
 * in standalonePermissions. implies searches the collections and then the standalone entries, then
 * resolves UnresolvedPermission entries on demand and stores the results. Changes to a read-only,
 * initialized collection require RuntimePermission addPermission; internal updates skip that check
 * by setting the state to 3 under the object's lock.
 */
package com.sap.engine.lib.security;

import com.sap.engine.lib.security.domain.PermissionsFactory;
import com.sap.engine.lib.security.domain.ProtectionDomainFactory;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.security.AccessController;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.ProtectionDomain;
import java.security.UnresolvedPermission;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * add, elements, remove and toString are synchronized; implies is not, and locks the object only
 * around its internal updates.
 */
public class ProtectedPermissionCollection extends PermissionCollection {
  
  /**
   * Permissions whose class gave no collection; implies tests each one directly, and elements
   * lists them after every collection entry.
   */
  protected Vector standalonePermissions = new Vector( 10, 10);
  /**
   * Maps a permission Class to the collection holding its granted permissions; implies also looks
   * up the AllPermission and UnresolvedPermission entries here.
   */
  protected Hashtable permissionCollections = new Hashtable();

  /**
   * Used to fetch this domain's ProtectionDomain and its permissions from the connector, and
   * reported when a check fails; the constructor calls equals on it, so it must be non-null there.
   */
  private String domainName = null;

  // initialization state: 0 = initialized, 1 = in progress, 2 = not initialized,
  // 3 = add-permission checks are bypassed
  private int isInitialized = 2;

  /**
   * Shared by every instance. While it is null, isInitialized treats a named domain as ready,
   * attemptToInitialize fails unless the collection is already initialized, and logging is
   * skipped.
   */
  private static PermissionStorageConnector permissionConnector = null; 

  /**
   * Needed to change a read-only collection. add and remove ignore this permission itself, so it
   * enters a collection only through the constructor's two special domain names.
   */
  private static final RuntimePermission ADD_PERMISSION = new RuntimePermission("addPermission");
  public ProtectedPermissionCollection(){}
  
  /**
   * Copies the source's initialization state when the source is another
   * ProtectedPermissionCollection, then adds each of its elements; enumerating such a source may
   * first run that source's own lazy initialization.
   */
  public ProtectedPermissionCollection(String domainName, PermissionCollection permissions) {
    if (permissions instanceof ProtectedPermissionCollection) {
      isInitialized = ((ProtectedPermissionCollection) permissions).isInitialized;
    }

    this.domainName = domainName;
    // For these two domain names addPermission is stored straight into the map, because add would
    // discard it.
    if (domainName.equals("services/security/security.jar") ||
        domainName.equals("services/security.jar")) {
      PermissionCollection collection = getCollection(ADD_PERMISSION);
      collection.add( ADD_PERMISSION);
      permissionCollections.put( ADD_PERMISSION.getClass(), collection);
    }

    add( permissions);
  }

  /**
   * Assigns the other collection's vector and hashtable by reference, so later changes through
   * either object affect both.
   */
  public void replacePermissions(ProtectedPermissionCollection permissions) {

    // The check is skipped in bypass state 3 and whenever isInitialized reports false; calling
    // isInitialized here can itself switch the state to 0.
    if ((isInitialized != 3)
        && isInitialized()) {
      AccessController.checkPermission( ADD_PERMISSION); 
    }

    standalonePermissions = permissions.standalonePermissions;
    permissionCollections = permissions.permissionCollections;
  }
  
  /**
   * Once read-only, add and remove demand addPermission unless the bypass state is set.
   */
  public void lockCollection() {

    if ((isInitialized != 3)
        && isInitialized()) {
      AccessController.checkPermission( ADD_PERMISSION);
    }

    super.setReadOnly();
  }

  /**
   * Empties both stores with no permission check; attemptToInitialize calls it before refilling
   * from a plain collection.
   */
  public void free() {
    standalonePermissions.clear();
    permissionCollections.clear();
  }

  /**
   * A StandalonePermissions instance replaces whatever is stored for its class with the collection
   * its newPermissionCollection returns. Any other permission goes to the standalone vector when
   * its class has no collection. Otherwise it goes into a fresh Permissions built from the new
   * permission plus every old entry, which then replaces the stored collection. If an equal entry
   * already exists, nothing changes.
   */
  public synchronized void add( Permission permission) {
    if( permission == null) {
      throw new NullPointerException( "Cannot add a null permission to collection.");
    }

    // Unlike remove, this check also requires isInitialized to be true, so an uninitialized
    // collection accepts adds without the check.
    if (isReadOnly()
        && (isInitialized != 3)
        && isInitialized()) {
      AccessController.checkPermission( ADD_PERMISSION);
    }

    if( ADD_PERMISSION.equals( permission)) {
      return;
    }

    if( permission instanceof StandalonePermissions) {
      permissionCollections.put( permission.getClass(), permission.newPermissionCollection());
    } else {
      PermissionCollection collection = getCollection( permission);
      if( collection == null) {
        standalonePermissions.add( permission);
      } else {
        try {
          // The stored collection is never modified; the rebuilt copy replaces it only after the
          // loop completes, and an early return for a duplicate discards the copy.
          Permissions perm = new Permissions();
          perm.add( permission);

          Enumeration e = collection.elements();
          Permission old = null;
          while( e.hasMoreElements()) {
            old = (Permission) e.nextElement();
            if( old.equals( permission)) {
              return;
            }

            perm.add( old);
          }
          permissionCollections.put( permission.getClass(), perm);
        } catch( Exception e) {
          logNotice( " add permission(" + permission + ") ???:", e);
        }
      }
    }
  }

  /**
   * Each element goes through add(Permission), so the same filtering and storage rules apply per
   * entry.
   */
  public void add( PermissionCollection collection) {
    if (isReadOnly()
        && (isInitialized != 3)
        && isInitialized()) {
      AccessController.checkPermission( ADD_PERMISSION);
    }

    Enumeration elements = collection.elements();
    while( elements.hasMoreElements()) {
      add( (Permission) elements.nextElement());
    }
  }

  /**
   * Returns true as soon as a store implies the request. The order is: the AllPermission
   * collection, the collection for the request's class, the standalone entries, the stored
   * unresolved entries, and finally every element with lazy resolution. A
   * DomainsEnumerationPermission is always granted, and this domain's ProtectionDomain is recorded
   * in it.
   */
  public boolean implies( Permission permission) {
    
    if (permission instanceof DomainsEnumerationPermission) {
      ProtectionDomain current_domain =
          ProtectionDomainFactory.getFactory().getProtectionDomain( domainName);
      if (current_domain != null) {
        ((DomainsEnumerationPermission) permission).addProtectionDomain( current_domain);
      }
      return true;
    }

    // An uninitialized collection that cannot load its permissions denies every request.
    if (!isInitialized()) {
      if (!attemptToInitialize()) {
        return false;
      }
    }

    PermissionCollection allPermissions = (PermissionCollection) permissionCollections.get(AllPermission.class);
    if (allPermissions != null) {
      if (allPermissions.implies(permission)) {
        return true;
      }
    }

    PermissionCollection collection = getCollection(permission);
    if (collection != null) {
      if (collection.implies(permission)) {
        return true;
      }
    }

    for (Enumeration enumeration = standalonePermissions.elements(); enumeration.hasMoreElements(); ) {
      Permission p = (Permission) enumeration.nextElement();
      if (p.implies(permission)) {
        return true;
      }
    }

    // Each unresolved entry is resolved through the requested permission's class loader. One that
    // resolves is added in resolved form and dropped from the unresolved collection before it is
    // tested, so later checks find it directly.
    PermissionCollection unresolvedPermissions = (PermissionCollection) permissionCollections.get(UnresolvedPermission.class);
    if (unresolvedPermissions != null) {
      Enumeration enumeration = unresolvedPermissions.elements();
      while( enumeration.hasMoreElements()) {
        UnresolvedPermission u_p = (UnresolvedPermission) enumeration.nextElement();

        Permission p = resolve( u_p, permission);
        // Entries whose class cannot be loaded or instantiated stay unresolved and are skipped.
        if( p == null) {
          continue;
        }

        // State 3 lets add and remove skip the addPermission check for this internal update;
        // finally restores the prior state even on failure. The lock keeps other threads out of
        // the state while it is 3.
        synchronized (this) {
          int status = isInitialized;
          try {
            // bypass the add-permission check while storing the resolved permission
            isInitialized = 3;
            add( p);
            removeUnresolved( u_p);
          } finally {
            isInitialized = status;
          }
        }

        if( p.implies( permission)) {
          return true;
        }
      }
    }

    // Last pass over a snapshot of all elements. Unresolved entries found here are resolved and
    // stored, but unlike in the pass above they are not removed.
    Enumeration enumeration = elements();
    while( enumeration.hasMoreElements()) {
      Permission p = (Permission) enumeration.nextElement();
      if( p instanceof UnresolvedPermission) {
        p = resolve( (UnresolvedPermission) p, permission);
        if( p == null) {
          continue;
        }

        synchronized (this) {
          int status = isInitialized;
          try {
            // bypass the add-permission check while storing the resolved permission
            isInitialized = 3;
            add( p);
          } finally {
            isInitialized = status;
          }
        }
      }

      if( p.implies( permission)) {
        return true;
      }
    }
    
      // Records the denying domain in an EnginePermission before the failure is logged.
      if (permission instanceof EnginePermission) {
          ((EnginePermission)permission).setImpliesFailedDomain(domainName);
      }

    logNotice(
      " AccessController.checkPermission("
      + permission
      + ") failed at domain ["
      + domainName
      + "]");
    logNotice( " domain's permissions: " + this.toString());

    return false;
  }

  /**
   * If initialization still fails, an empty enumeration comes back, so elements then lists only
   * the standalone entries.
   */
  private Enumeration collections() {
    
    if (!isInitialized()) {
      attemptToInitialize();
    }

    if (!isInitialized()) {
      Enumeration EMPTY_ENUMERATION = new Vector().elements();
      return EMPTY_ENUMERATION;
    }

    return permissionCollections.elements();
  }

  /**
   * Builds a snapshot Vector: the entries of every stored collection first, in hashtable order,
   * then the standalone permissions. Later changes do not alter the returned enumeration.
   */
  public synchronized Enumeration elements() {

    Vector v = new Vector();
    Enumeration emenets = collections();   
    Enumeration permissions = null;
    PermissionCollection collection = null;

    while (emenets.hasMoreElements()) {
      collection = (PermissionCollection) emenets.nextElement();
      permissions = collection.elements();
      while( permissions.hasMoreElements()) {
        v.add( permissions.nextElement());
      }
    }

    for( int i = 0; i < standalonePermissions.size(); i++) {
      v.add( standalonePermissions.get( i));
    }
    return v.elements();
  }

  /**
   * Removes a permission or narrows broader grants. Initialization comes first, so a null argument
   * is ignored rather than rejected when the domain cannot be loaded. An exact standalone match is
   * removed; otherwise the handling depends on the stored collection for the permission's class.
   */
  public synchronized void remove( Permission permission) throws Exception {

    if( !isInitialized() && !attemptToInitialize()) {
      return;
    }

    if( permission == null) {
      throw new NullPointerException( "Cannot remove a null permission from collection.");
    }

    if( ADD_PERMISSION.equals( permission)) {
      return;
    }

    // Unlike add, this check does not depend on the result of isInitialized.
    if (isReadOnly() && (isInitialized != 3)) {
      AccessController.checkPermission( ADD_PERMISSION);
    }

    if( standalonePermissions.contains( permission)) {
      standalonePermissions.remove( permission);
    } else if( permissionCollections.containsKey( permission.getClass())) {
      // For a StandalonePermissions class the whole stored collection is discarded.
      if( permission instanceof StandalonePermissions) {
        permissionCollections.remove( permission.getClass());
      } else if( permission instanceof UnresolvedPermission) {
        removeUnresolved( (UnresolvedPermission) permission);
      } else if( permission instanceof EnginePermission) {
        removeEnginePermission((EnginePermission)permission);
      } else {

        Permission perm = null;
        String actionsPermission = "";
        String namesPermission = "";
        PermissionCollection collection =
            (PermissionCollection) permissionCollections.get( permission.getClass());
        Enumeration elements = collection.elements();
        Permissions newCollection = new Permissions();
        while( elements.hasMoreElements()) {
            
          perm = (Permission) elements.nextElement();

          if (!(perm.implies(permission))) {
            newCollection.add( perm);
          } else {
            if(!(perm.equals(permission))){
              actionsPermission = minus( perm.getActions(), permission.getActions());
              // The identity test matches because minus returns its initial "" literal when no
              // action is left; such an entry is dropped entirely.
              if(actionsPermission == ""){
                  continue;
              }
              namesPermission = perm.getName();
              Class [] stCl = {String.class, String.class};
              Constructor comstructor = perm.getClass().getConstructor(stCl);
              Object [] o = {namesPermission,actionsPermission};
              Object c = comstructor.newInstance(o);
              newCollection.add((Permission) c);
            }
          }
        }

        // The key is removed outright and put back only when entries remain, so an empty
        // collection is never stored.
        permissionCollections.remove( permission.getClass());
        if( newCollection.elements().hasMoreElements()) {
          permissionCollections.put( permission.getClass(), newCollection);
        }
      }
    }
  }

  /**
   * Drops every granted EnginePermission that the denied one implies; the test runs from the
   * denied permission toward each grant, the reverse of the general case in remove.
   */
  private void removeEnginePermission(EnginePermission deniedPermission) {
      PermissionCollection collection =
          (PermissionCollection) permissionCollections.get( deniedPermission.getClass());
      if (collection == null) {
          return;
      }
      
      Enumeration elements = collection.elements();
      Permissions newCollection = new Permissions();
      while( elements.hasMoreElements()) { 
          EnginePermission grantedPermission = (EnginePermission) elements.nextElement();
          if (!deniedPermission.implies(grantedPermission)) {
              newCollection.add( grantedPermission);
          }
      }

      permissionCollections.remove( deniedPermission.getClass());
      if( newCollection.elements().hasMoreElements()) {
        permissionCollections.put( deniedPermission.getClass(), newCollection);
      }
  }
  
  /**
   * Entries equal to the given one are dropped. Entries whose first two PermissionsFactory data
   * fields match keep the third field minus the removed one's, rebuilt as type, name and actions
   * of a new UnresolvedPermission without certificates, even when no actions remain. Any Throwable
   * is logged with its stack trace instead of thrown.
   */
  private void removeUnresolved( UnresolvedPermission permission) {

    try {
        if( !isInitialized() && !attemptToInitialize()) {
          return;
        }

        if( permissionCollections.containsKey(UnresolvedPermission.class)) {
          PermissionCollection collection =
              (PermissionCollection) permissionCollections.get( permission.getClass());
          Enumeration elements = collection.elements();
          Permissions newCollection = new Permissions();
          while( elements.hasMoreElements()) {
            UnresolvedPermission perm =
                (UnresolvedPermission) elements.nextElement();
            if( perm.equals( permission)) {
              continue;
            }

            String[] perm_data = PermissionsFactory.getTargetPermissionData( perm);
            String[] permission_data =
                PermissionsFactory.getTargetPermissionData( permission);
            if( perm_data[0].equals( permission_data[0])
                && perm_data[1].equals( permission_data[1])) {
              String newActions = minus( perm_data[2], permission_data[2]);
              newCollection.add(
                  new UnresolvedPermission( perm_data[0], perm_data[1], newActions, null));
            } else {
              newCollection.add( perm);
            }
          }

          permissionCollections.remove( permission.getClass());
          if( newCollection.elements().hasMoreElements()) {
            permissionCollections.put( permission.getClass(), newCollection);
          }
        }
    } catch (Throwable t) {
        logNotice( "removeUnresolved(" + permission + ") fails: " + getStackTrace(t));
    } 
  }

  /**
   * State 0 is ready. A named domain with no connector counts as ready without changing the state,
   * and a named domain whose connector is a policy provider is not ready. In every other case,
   * including states 1 and 3, the state is overwritten with 0.
   */
  public boolean isInitialized() {
    if (isInitialized == 0) {
      return true;
    }

    if (domainName != null) {
      if (permissionConnector == null) {
        return true;
      }
      if (permissionConnector.isPolicyProvider()) {
        return false;
      }
    }
    
    isInitialized = 0;
    return true;
  }

  /**
   * Setting state 2 makes later queries call attemptToInitialize whenever isInitialized reports
   * false.
   */
  synchronized void setInitialized( boolean flag) {
    if( flag) {
      isInitialized = 0;
    } else {
      isInitialized = 2;
    }
  }
  
  /**
   * Returns true at once in states 0, 1 and 3, so a re-entrant call during loading does not
   * reload. Otherwise, with a connector, it marks loading (1) and fetches this domain's
   * collection; a missing ProtectionDomain counts as initialized with the current contents. A null
   * collection or no connector sets state 2 and returns false.
   */
  synchronized boolean attemptToInitialize() {
    if (isInitialized == 1
        || isInitialized == 3
        || isInitialized == 0) {
      return true;
    }

    if (permissionConnector != null) {
      isInitialized = 1;
      ProtectionDomain domain =
          ProtectionDomainFactory.getFactory().getProtectionDomain( domainName);
      if (domain == null) {
        isInitialized = 0;
        return true;
      }

      CodeSource source = domain.getCodeSource();
      PermissionCollection collection =
          permissionConnector.getPermissionCollection( domainName, source);
      // A ProtectedPermissionCollection result is shared by reference; any other result is copied
      // entry by entry after both stores are emptied.
      if( collection instanceof ProtectedPermissionCollection) {
        replacePermissions( (ProtectedPermissionCollection) collection);
        isInitialized = 0;
        return true;
      } else if( collection != null) {
        free();
        add( collection);
        isInitialized = 0;
        return true;
      }
    }
    isInitialized = 2;
    return false;
  }

  /**
   * Returns a new empty collection when none is stored; it is not stored here, so a caller that
   * adds to it stores it itself.
   */
  private PermissionCollection getCollection( Permission permission) {
    PermissionCollection result =
        (PermissionCollection) permissionCollections.get( permission.getClass());
    if( result != null) {
      return result;
    }

    // Permission.newPermissionCollection returns null by default, so such classes, like those
    // whose call throws, end up in standalonePermissions through add.
    try {
      return permission.newPermissionCollection();
    } catch( Exception e) {
      return null;
    }
  }

  /**
   * Splits both strings on commas and returns the first string's tokens, in order, that match no
   * token of the second, joined by commas. Example: minus("read,write,execute", "write") gives
   * "read,execute". Tokens are not trimmed, so " write" would not match "write".
   */
  private static String minus( String first, String second) {
    String result = "";
    String[] a=null, b=null;
    StringTokenizer tokens = null;
    int i = 0;

    tokens = new StringTokenizer(first, ",", false);
    a = new String[tokens.countTokens()];
    while(tokens.hasMoreTokens()){
      a[i]=tokens.nextToken();
      i++;
    }

    tokens = new StringTokenizer(second, ",", false);
    b = new String[tokens.countTokens()];
    i = 0;
    while(tokens.hasMoreTokens()){
      b[i]=tokens.nextToken();
      i++;
    }

    for (i = 0; i < a.length; i++) {
      for (int j = 0; j < b.length; j++) {
        if (a[i].equals(b[j])) {
          a[i] = null;
          break;
        }
      }
    }

    for(i = 0; i < a.length; i++){
      if (a[i]!=null){
        result = result + a[i] + ",";
      }
    }

    if (result.endsWith(",")) {
      result=result.substring(0, result.length()-1);
    }
    
    return result;
  }

  /**
   * Tries, in order, the requested permission's class loader, Class.forName, the thread context
   * loader and the application loader, and returns null when all fail. The NullPointerException
   * from a class with no loader moves on without logging.
   */
  private static Class loadUnresolvedPermissionTargetClass(String targetClass, Permission checkedPermission) {

      Class cp = null;
      try {
          cp = checkedPermission.getClass().getClassLoader().loadClass(targetClass);
          logNotice( "<checked_permission> classloader: "+cp.getClassLoader());
      } catch (Exception e1) {

          if(! (e1 instanceof NullPointerException)) {
              logNotice("{"+targetClass+"} not loaded by  <checked_permission>.getClass(): " , e1);
              logNotice("checked_permission : " + checkedPermission);
          }
          try {
              cp = Class.forName(targetClass);
              logNotice("{"+targetClass+"} loaded by Class.forName(..) OK");
          } catch (Exception e2) {
              logNotice("{"+targetClass+"} not loaded by Class.forName(..): ", e1);
              try {
                  ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
                  cp = contextLoader.loadClass(targetClass);
                  logNotice("{"+targetClass+"} loaded by the context classloader OK");
              } catch (Exception e3) {
                  logNotice("{"+targetClass+"} not loaded by the context classloader: "+e3);
                  try {
                      ClassLoader applicationClassloader = getApplicationClassloader();
                      cp = applicationClassloader.loadClass(targetClass);
                      logNotice("{"+targetClass+"} loaded by the application classloader OK");
                  } catch (Exception e5) {
                      logNotice("{"+targetClass+"} not loaded by the application classloader: " , e1);
                      return null;
                  }
              }
          }
      }

    return cp;
  }

  /**
   * The name of an UnresolvedPermission is its target class name; once that class loads,
   * PermissionsFactory builds the instance. A null result means it stays unresolved, and failures
   * are logged.
   */
  private Permission resolve( UnresolvedPermission unresolvedPermission, Permission checkedPermission) {
      
    String targetClass = unresolvedPermission.getName();

    Class cp  = loadUnresolvedPermissionTargetClass(targetClass, checkedPermission);
        
    if ( cp == null ) {
        logNotice( "unresolved permission["+unresolvedPermission+"] removed from domain["+domainName+"] colection!");
        return null;
    }

    try {
         Permission resolvedPermission = PermissionsFactory.getTargetPermissionInstance( unresolvedPermission, cp);
         return resolvedPermission;
    } catch( Exception e) {
      logNotice(
        "PermissionsFactory.getTargetPermissionInstance("+unresolvedPermission+") fails: ",e);
      return null;
    }

  }

  private static ClassLoader getApplicationClassloader() throws Exception {
    ProtectionDomain[] protectionStack =
        ProtectionDomainFactory.getFactory().getProtectionDomainStack();
    String applicationName =
        ((ProtectedProtectionDomain) protectionStack[1]).getName();
    if( applicationName.startsWith( "@comp@")) {
      applicationName =
          applicationName.substring( applicationName.lastIndexOf( ":") + 1);
      return permissionConnector.getApplicationClassloader( applicationName);
    }

    throw new Exception( "Cannot get the application class loader - application not found!");
  }

  /**
   * Logging does nothing until a connector is set; every message gets a fixed prefix.
   */
  private static void logNotice(Object message) {
    if (permissionConnector == null) {
      return;
    }
    
    permissionConnector.logNotice( "[permission_collection]: " + message);
  }

  private static void logNotice(Object message, Throwable err) {
    if (permissionConnector == null) {
      return;
    }

    permissionConnector.logNotice( "[permission_collection]: " + message, err);
  }

  /**
   * Installs the connector shared by all instances; it decides whether collections load lazily and
   * where log messages go.
   */
  public static void setPermissionStorageConnector( PermissionStorageConnector connector)
      throws Exception {
    permissionConnector = connector;
  }

  /**
   * Concatenates the permissions' strings inside braces, with no separator between them.
   */
  private static String enumerationToString( Enumeration e) {
    String result = "{";
    while( e.hasMoreElements()) {
      Permission p = (Permission) e.nextElement();
      result = result + p;
    }
    return result + "}";
  }

  /**
   * Lists the standalone vector, then the elements of each stored collection on its own line.
   */
  public synchronized String toString() {
    String result = "[";

    result = result + "\n  standalone: " + standalonePermissions;

    Enumeration collections = permissionCollections.keys();
    Class key = null;
    Permissions permissions = null;
    result = result + "\n  collections: ";
    while( collections.hasMoreElements()) {
      key = (Class) collections.nextElement();
      permissions = (Permissions) permissionCollections.get( key);
      result = result + "\n" + enumerationToString( permissions.elements());
    }

    result = result + "\n]";
    return result;
  }

  /**
   * Renders the stack trace into a string using the platform default charset.
   */
  private static final String getStackTrace(Throwable t){
      ByteArrayOutputStream ostr = new ByteArrayOutputStream();
      t.printStackTrace(new PrintStream(ostr));
      return ostr.toString();
  }

}
