/*
 * Acts as a security provider whose contents are borrowed, per thread, from another installed
 * provider. useProvider stores a provider name in a thread-local and pushes this provider to the
 * first position in the provider list. After that, each read method looks up the named provider
 * and delegates to it, falling back to DEFAULT_PROVIDER when that name is not installed. A thread
 * with no name selected sees nothing through get, getProperty, contains and size, while the set
 * and enumeration views fall back to this object's own table. The mutators put, setProperty,
 * remove, putAll, clear and load do nothing.
 */
package com.sap.engine.boot;

import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.Security;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;

/**
 * This class can be set as Application Server's Cryptography Provider.
 * It provides methods <b>useProvider</b> and <b>revertToProvider</b> for
 * each thread to change the provider whenever it needs.
 */

public class ControlledCryptographyProvider extends Provider {

    public static final String NAME = "Controlled Provider";

    /**
     * Holds the provider name chosen by each thread; null means no selection.
     */
    private static final ThreadLocal current = new ThreadLocal();
    private static final ControlledCryptographyProvider provider = new ControlledCryptographyProvider();

    private static Provider DEFAULT_PROVIDER = null;

    static {
        // Fallback for names that are not installed: the provider registered as SUN, or IBMJCE
        // when SUN is absent; it stays null if neither exists.
        DEFAULT_PROVIDER = Security.getProvider("SUN");
        if (DEFAULT_PROVIDER == null) {
            DEFAULT_PROVIDER = Security.getProvider("IBMJCE");
        }
    }

    /**
     * Class contructor.
     */
    public ControlledCryptographyProvider() {
        // Registers under NAME with version 6.3; the same NAME is what useProvider removes and
        // reinserts.
        super(NAME, 6.3, "Controlled provider by Acme-Corp.\nIt may change the order of providers for special threads.");
    }


    /**
     * Selects the provider used by the current thread and moves this
     * provider to the first position.
     *
     * @param name name of the provider to use
     * @return the provider name previously used by the current thread
     */
    public final static String useProvider(String name) {
        String result = (String) current.get();
        // Acts only when the name changes, including a change to or from null: if the thread
        // already uses SUN, useProvider("SUN") returns "SUN" and leaves the provider list as it
        // is.
        if ((result == null && name != null || result != null && !result.equals(name))) {
            current.set(name);
            AccessController.doPrivileged(
                new PrivilegedAction() {

                    public Object run() {
                        // Removing before inserting at position 1 moves the single shared instance
                        // to the front even when it is already registered further down;
                        // doPrivileged runs this with this class's permissions rather than those
                        // of the calling code.
                        Security.removeProvider(NAME);
                        Security.insertProviderAt(provider, 1);
                        return null;  // nothing to return
                    }
                });
        }
        return result;
    }

    /**
     * Only restores the thread-local name, normally the value useProvider returned; the provider
     * list order is left as it is.
     */
    public final static void revertToProvider(String name) {
        current.set(name);
    }

    /**
     * Each read method resolves the thread's provider on every call, so answers change as soon as
     * the thread switches names.
     */
    public Object get(Object key) {
        String name = (String) current.get();
        Provider currentProvider = getCurrentProvider(name);
        if (currentProvider != null) {
            return currentProvider.get(key);
        }
        return null;

    }

    public String getProperty(String key) {
        String name = (String) current.get();
        Provider currentProvider = getCurrentProvider(name);
        if (currentProvider != null) {
            return currentProvider.getProperty(key);
        }
        return null;

    }

    public String getProperty(String key, String defaultValue) {
        String name = (String) current.get();
        Provider currentProvider = getCurrentProvider(name);
        if (currentProvider != null) {
            return currentProvider.getProperty(key, defaultValue);
        }
        return null;

    }

    public Set entrySet() {
        String name = (String) current.get();
        Provider currentProvider = getCurrentProvider(name);
        if (currentProvider != null) {
            return currentProvider.entrySet();
        }
        // With no name selected, falls back to this provider's own table.
        return super.entrySet();
    }

    public Set keySet() {
        String name = (String) current.get();
        Provider currentProvider = getCurrentProvider(name);
        if (currentProvider != null) {
            return currentProvider.keySet();
        }
        return super.keySet();
    }

    public java.util.Enumeration elements() {
        String name = (String) current.get();
        Provider currentProvider = getCurrentProvider(name);
        if (currentProvider != null) {
            return currentProvider.elements();
        }
        return super.elements();
    }

    public Enumeration keys() {
        String name = (String) current.get();
        Provider currentProvider = getCurrentProvider(name);
        if (currentProvider != null) {
            return currentProvider.keys();
        }
        return super.keys();
    }

    public Enumeration propertyNames() {
        String name = (String) current.get();
        Provider currentProvider = getCurrentProvider(name);
        if (currentProvider != null) {
            return currentProvider.propertyNames();
        }
        return super.propertyNames();
    }

    public Collection values() {
        String name = (String) current.get();
        Provider currentProvider = getCurrentProvider(name);
        if (currentProvider != null) {
            return currentProvider.values();
        }
        return super.values();
    }

    public boolean contains(Object key) {
        String name = (String) current.get();
        Provider currentProvider = getCurrentProvider(name);
        if (currentProvider != null) {
            return currentProvider.contains(key);
        }
        return false;
    }

    public boolean containsKey(Object key) {
        String name = (String) current.get();
        Provider currentProvider = getCurrentProvider(name);
        if (currentProvider != null) {
            return currentProvider.containsKey(key);
        }
        return false;
    }

    public boolean containsValue(Object value) {
        String name = (String) current.get();
        Provider currentProvider = getCurrentProvider(name);
        if (currentProvider != null) {
            return currentProvider.containsValue(value);
        }
        return false;
    }

    public int size() {
        String name = (String) current.get();
        Provider currentProvider = getCurrentProvider(name);
        if (currentProvider != null) {
            return currentProvider.size();
        }
        return 0;
    }

    /**
     * Mutators are ignored, so the delegated view cannot be changed through this provider; put,
     * setProperty and remove always return null.
     */
    public void clear() {

    }

    public void load(InputStream inStream) {

    }

    public Object put(Object key, Object value) {
        return null;

    }

    public Object setProperty(String key, String value) {
        return null;

    }

    public void putAll(Map t) {

    }

    public Object remove(Object key) {
        return null;

    }

    /**
     * Maps a name to an installed provider; useProvider("X") with no provider X installed reads
     * from DEFAULT_PROVIDER, and a null name yields null.
     */
    private final Provider getCurrentProvider(String name) {
        if (name == null) {
            return null;
        }
        Provider result = Security.getProvider(name);
        if (result == null) {
            result = DEFAULT_PROVIDER;
        }
        return result;
    }

}
