/*
 * Process-wide singleton that records DSMCCObject instances per AppID, keyed by absolute path, so
 * that find can return an object any application already registered. On the first register for an
 * AppID, the registry subscribes to that application's state changes through its AppProxy. When
 * the application reaches DESTROYED, its still-loaded objects are unloaded and its entry is
 * dropped. The register, unregister and find methods and the unload step use the map while holding
 * the registry's monitor. The static initializer calls the native initIDs when the class loads.
 */
package com.philips.bluray.io.dsmcc;

import com.philips.bluray.application.lifecycle.AppsDatabaseImpl;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppStateChangeEvent;
import org.dvb.application.AppStateChangeEventListener;
import org.dvb.application.AppsDatabase;
import org.dvb.dsmcc.DSMCCObject;
import org.dvb.dsmcc.NotLoadedException;

public final class DSMCCObjectRegistry implements AppStateChangeEventListener {
    private static DSMCCObjectRegistry instance = null;
    /**
     * The <code>Map</code> of all registered DSMCC objects, indexed by <code>AppID</code>;
     * each value maps absolute paths to <code>DSMCCObject</code>s.
     */
    Map registeredApps = new Hashtable();

  static {
    initIDs();
  }

  /**
   * Being a synchronized static method, it takes the class lock, so concurrent first calls create
   * only one instance.
   */
  public static final synchronized DSMCCObjectRegistry getInstance() {
    if (instance == null) {
      instance = new DSMCCObjectRegistry();
    }
    return instance;
  }

  public void stateChange(AppStateChangeEvent event_) {
    if (event_.getToState() == AppProxy.DESTROYED) {
      synchronized (this) {
        AppID appID = event_.getAppID();
        Map   objectsByPath  = (Map)registeredApps.get(appID);
        if (objectsByPath != null) {
          // Unload all loaded objects registered for this application
          for (Iterator i = new Hashtable(objectsByPath).values().iterator(); i.hasNext();) {
            DSMCCObject obj = (DSMCCObject) i.next();
            if (obj.isLoaded()) {
              try {
                obj.unload();
              }
              catch (NotLoadedException e) {
              }
            }
          }
          registeredApps.remove(appID);
        }
      }
    }
  }

    /**
     * A second object with the same absolute path under the same AppID replaces the first. The
     * listener is added only when the AppID's map is created, and the proxy lookup runs inside
     * doPrivileged.
     */
    public synchronized void register(DSMCCObject obj_, final AppID appID) {
    Map objectsByPath = (Map)registeredApps.get(appID);
    if (objectsByPath == null) {
      objectsByPath = new Hashtable();
      registeredApps.put(appID, objectsByPath);
      final AppsDatabaseImpl appDatabaseImpl = (AppsDatabaseImpl)AppsDatabase.getAppsDatabase();
      
      AppProxy appProxy = (AppProxy) AccessController.doPrivileged(new PrivilegedAction() {
          public Object run() {
              return appDatabaseImpl.getAppProxy(appID);
          }
      });
      if (appProxy != null) {
        appProxy.addAppStateChangeEventListener(this);
      }
    }
    objectsByPath.put(obj_.getAbsolutePath(), obj_);
  }

  /**
   * Leaves the AppID's map in place even when it becomes empty, so a later register adds no second
   * listener.
   */
  public synchronized void unregister(DSMCCObject obj_, AppID appId_) {
    Map objectsByPath = (Map)registeredApps.get(appId_);
    if (objectsByPath != null) {
      objectsByPath.remove(obj_.getAbsolutePath());
    }
  }

  /**
   * Returns the first match in Hashtable iteration order, which is unspecified when several
   * applications registered the same path. Returns null when no application has that path.
   */
  public static DSMCCObject find(String strPath_) {
    DSMCCObject found = null;

    // Is the requested object already registered by some xlet?
    DSMCCObjectRegistry registry = getInstance();
    synchronized (registry) {
    for (Iterator i = registry.registeredApps.values().iterator(); i.hasNext();) {
      Map objectsByPath = (Map)i.next();
      found = (DSMCCObject)objectsByPath.get(strPath_);
      if (found != null) {
        break;
      }
    }
    }
    return found;
  }

  private static final native void initIDs();



   }
