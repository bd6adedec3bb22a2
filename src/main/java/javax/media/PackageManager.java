/*
 * Gives each application its own protocol and content package prefix lists, which Manager expands
 * into DataSource and Handler class names. A single ListKeeper maps the calling application's
 * AppID to its lists and stores system defaults under the null key. Setters store a clone for the
 * caller's AppID only; getters fall back to the defaults when the caller has set nothing. The
 * ListKeeper listens to the application database and drops the lists of deleted or vanished
 * applications.
 */
package javax.media;

import com.philips.bluray.application.util.AppInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.dvb.application.AppID;
import org.dvb.application.AppsDatabase;
import org.dvb.application.AppsDatabaseEvent;
import org.dvb.application.AppsDatabaseEventListener;

public class PackageManager {

    public PackageManager() {
    }

    /**
     * The list returned is chosen by the calling application's AppID, falling back to the
     * defaults.
     */
    public static Vector getProtocolPrefixList() {
        return listKeeper.getProtocolPrefixList();
    }

    public static void setProtocolPrefixList(Vector vector) {
        listKeeper.setProtocolPrefixList(vector);
    }

    /**
     * Committing is not supported: this always throws SecurityException.
     */
    public static void commitProtocolPrefixList() {
        throw new SecurityException();
    }

    public static Vector getContentPrefixList() {
        return listKeeper.getContentPrefixList();
    }

    public static void setContentPrefixList(Vector vector) {
        listKeeper.setContentPrefixList(vector);
    }

    public static void commitContentPrefixList() {
        throw new SecurityException();
    }

    /**
     * Package-private; rebuilds the default lists through init.
     */
    static void reset() {
        listKeeper.init();
    }

    /**
     * One keeper for the whole class, created at class load; its constructor also registers it
     * with the application database.
     */
    private static ListKeeper listKeeper = new ListKeeper();

    /**
     * Keeps the prefix lists per application; the entry under the null key holds the system defaults.
     */
    private static class ListKeeper implements AppsDatabaseEventListener {
        /**
         * Only APP_DELETED events from an AppsDatabase with a non-null AppID remove that
         * application's two entries, so the null-key defaults are never removed here.
         */
        public void entryRemoved(AppsDatabaseEvent event) {
            if (event.getSource() instanceof AppsDatabase && event.getEventId() == AppsDatabaseEvent.APP_DELETED) {
                AppID appid = event.getAppID();
                if (appid != null) {
                    protocolPrefixTable.remove(appid);
                    contentPrefixTable.remove(appid);
                }
            }
        }

        public void entryAdded(AppsDatabaseEvent event) {
        }

        public void entryChanged(AppsDatabaseEvent event) {
        }

        public void newDatabase(AppsDatabaseEvent event) {
            // On a new database, every non-null key with no attributes in it is removed. Each map
            // is locked while iterating, because Collections.synchronizedMap needs manual locking
            // during iteration over its views.
            if (event.getSource() instanceof AppsDatabase && event.getEventId() == AppsDatabaseEvent.NEW_DATABASE) {
                AppsDatabase appsdatabase = AppsDatabase.getAppsDatabase();
                // drop the lists of applications no longer in the database
                synchronized (protocolPrefixTable) {
                    for (Iterator iterator = protocolPrefixTable.keySet().iterator(); iterator.hasNext();) {
                        Object key = iterator.next();
                        // Skipping the null key keeps the defaults.
                        if (key != null && appsdatabase.getAppAttributes((AppID) key) == null) {
                            iterator.remove();
                        }
                    }

                }
                synchronized (contentPrefixTable) {
                    for (Iterator iterator = contentPrefixTable.keySet().iterator(); iterator.hasNext();) {
                        Object key = iterator.next();
                        if (key != null && appsdatabase.getAppAttributes((AppID) key) == null) {
                            iterator.remove();
                        }
                    }
                }
            }
        }

        /**
         * Replaces the protocol map with an empty one, then puts one-element default lists holding
         * a built-in package prefix under the null key of both maps.
         */
        private void init() {
            systemProtocolPrefixList = new Vector();
            systemContentPrefixList = new Vector();
            protocolPrefixTable = Collections.synchronizedMap(new HashMap());
            systemProtocolPrefixList.addElement("com.philips.bluray");
            systemContentPrefixList.addElement("com.philips.bluray");
            protocolPrefixTable.put(null, systemProtocolPrefixList);
            contentPrefixTable.put(null, systemContentPrefixList);
        }

        /**
         * Both maps must exist before init, which writes into contentPrefixTable; registration for
         * database events comes after the defaults are in place.
         */
        public ListKeeper() {
            systemContentPrefixList = new Vector();
            protocolPrefixTable = Collections.synchronizedMap(new HashMap());
            contentPrefixTable = Collections.synchronizedMap(new HashMap());
            init();
            AppsDatabase.getAppsDatabase().addListener(this);
        }

        /**
         * containsKey on the current AppID decides the list; an application that never set one, or
         * whose entry was dropped, gets the default under the null key.
         */
        public Vector getProtocolPrefixList() {
            AppID appid = AppInfo.getAppId();
            if (protocolPrefixTable.containsKey(appid)) {
                return (Vector) protocolPrefixTable.get(appid);
            } else {
                return (Vector) protocolPrefixTable.get(null);
            }
        }

        public void setProtocolPrefixList(Vector vector) {
            // Stores a shallow clone, so later changes to the caller's Vector do not change what
            // is stored; a null argument throws NullPointerException.
            Vector copy = (Vector) vector.clone();
            AppID appid = AppInfo.getAppId();
            protocolPrefixTable.put(appid, copy);
        }

        public Vector getContentPrefixList() {
            AppID appid = AppInfo.getAppId();
            if (contentPrefixTable.containsKey(appid)) {
                return (Vector) contentPrefixTable.get(appid);
            } else {
                return (Vector) contentPrefixTable.get(null);
            }
        }

        public void setContentPrefixList(Vector vector) {
            // Same per-application cloning as setProtocolPrefixList, applied to the content map.
            Vector copy = (Vector) vector.clone();
            AppID appid = AppInfo.getAppId();
            contentPrefixTable.put(appid, copy);
        }

        /**
         * Default lists, reachable through the null key of the maps below.
         */
        private Vector systemProtocolPrefixList;
        private Vector systemContentPrefixList;
        /**
         * Keyed by AppID, with null for the defaults; wrapped by Collections.synchronizedMap so
         * single calls are atomic.
         */
        private Map protocolPrefixTable;
        private Map contentPrefixTable;
    }
}
