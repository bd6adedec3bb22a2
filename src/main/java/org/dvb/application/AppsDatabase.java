package org.dvb.application;

import com.philips.bluray.application.lifecycle.AppAttributesImpl;
import com.philips.bluray.application.lifecycle.AppsDatabaseImpl;
import com.philips.bluray.application.lifecycle.DBEntry;
import com.philips.util.listener.PlainListenerManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * The applications table maps AppID keys to DBEntry values, and the methods below cast to those
 * types.
 */
public class AppsDatabase {
	protected Hashtable applications = null;
	protected static final int DEFAULT_NR_OF_APPLICATIONS = 7;
	protected PlainListenerManager listenerManager = null;

        protected static AppsDatabaseImpl instance;

	protected boolean disposed = false;
	protected final String ENTNAME = getClass().getName();


        protected AppsDatabase(){}

	/**
	 * Obtains the AppsDatabase instance of the subclass of the AppsDatabase class that
	 * has been installed.
	 * 
	 * @return An instance of the subclass of AppsDatabase
	 */
	public synchronized static AppsDatabase getAppsDatabase() {
		// Delegates to AppsDatabaseImpl, so every caller gets the instance it holds.
		return AppsDatabaseImpl.getInstance();
	}

	/**
	 * The number of application records in the database is returned. A request of the
	 * number of entries in the database can be used by an application to create and
	 * initialize an array with a proper size in order to use AppsDatabase().getAppIDs
	 * or AppsDatabase().getAppAttributes.
	 * 
	 * @return  the size of applications, i.e. the number of applications in DataBase
	 */
	public int size() {
		// Counts every entry, including those not visible for listing, so it can exceed what
		// getAppIDs returns.
		return applications.size();
	}

	/**
	 * Obtains a list of IDs of DVB-J application meeting the conditions
	 * specified by the filter argument. Only applications that are visible for listing 
	 * will be returned. 
	 * 
	 * @param filter An AppsDatabaseFilter describing the constraints on the
	 * AppIDs that shall be returned.
	 * @return A java.util.Enumeration of AppID for which the conditions of filter hold
	 * and that are visible.
	 */
	public Enumeration getAppIDs(AppsDatabaseFilter filter) {
		Vector ids = new Vector();
		Enumeration e = applications.keys();
		AppsDatabaseFilter f = null;
		// Only these two filter types are evaluated. Any other filter, including null, yields an
		// empty enumeration.
		if (filter instanceof CurrentServiceFilter) {
			f = filter; 
		} else if (filter instanceof RunningApplicationsFilter) {
			f = filter;
		} else {
			//signaling filter, not implemented yet 
			return (ids.elements());
		}
		AppID appid;
		while(e.hasMoreElements()) {
			appid = (AppID)e.nextElement();
			// isVisible looks the id up again. An id with no entry at that point counts as not
			// visible.
			if(f.accept(appid) && isVisible(appid))
				ids.add(appid);			
		}
		return(ids.elements());
	}

	/**
	 * Obtains a list of DVB-J application attributes meeting the conditions
	 * specified by the filter argument. Only applications that are visible for listing 
	 * will be returned. 
	 * 
	 * @param filter An AppsDatabaseFilter describing the constraints on the list of attributes
	 * (AppAttributes) that shall be returned.
	 * @return A java.util.Enumeration of AppAttributes for which the conditions of filter hold
	 * and that are visible.        
	 */
	public Enumeration getAppAttributes(AppsDatabaseFilter filter) {
		Vector ids = new Vector();
		Enumeration e = applications.keys();
		AppsDatabaseFilter f = null;
		if (filter instanceof CurrentServiceFilter) {
			f = filter; 
		} else if (filter instanceof RunningApplicationsFilter) {
			f = filter;
		} else {
			//signaling filter, not implemented yet 
			return (ids.elements());
		}
		AppID appid;
		while(e.hasMoreElements()) {
			appid = (AppID)e.nextElement();
			if(f.accept(appid)) {
                                DBEntry entry = (DBEntry)applications.get(appid);
				// Applies the same visibility rule as getAppIDs, so both methods list the same
				// applications.
				if (isVisible(appid))
                                        ids.add(entry.getAppAttributes());			
                        }
		}
		return(ids.elements());
	}

	/**
	 * Returns an AppAttributes object corresponding to the DVB-J applications identified
	 * by appID. If the specified DVB-J application is not found, null is returned.
	 * 
	 * @param appID A AppID object that identifies the DVB-J application about which a
	 * AppAttributes object is requested
	 * @return A reference to an AppAttributes object representing the attributes of the
	 * DVB-J application or <tt>null</tt> if there is no corresponding DVB-J application
	 */
	public AppAttributes getAppAttributes(AppID appID) {
		AppAttributes ret = null;
		// Returns null for an unknown appID.
		DBEntry entry = (DBEntry)applications.get(appID);
		if (entry != null) ret = entry.getAppAttributes();
		return ret;
	}

	/**
	 * Returns the application proxy corresponding to the DVB-J applications identified
	 * by appID. If the specified DVB-J application is not found null is returned.
	 * 
	 * @param appID A AppID object that identifies the DVB-J application about which an
	 * AppProxy object is requested
	 * @return Returns a reference to an AppProxy object representing the application identified by appID
	 */
	public AppProxy getAppProxy(AppID appID) {
		DBEntry entry = null;
		// Read once into a local, so the null check and the lookup see the same table. A null
		// table gives null instead of an exception.
		Map apps = applications;
		if (apps == null)
			return null;
		entry = (DBEntry)apps.get(appID);
		if(entry != null)
			return entry.getApplication();
		else
			return null;
	}

	/**
	 * Registers an object as a listener for the database events.
	 * 
	 * @param listener The listener to be registered.
	 */
	public void addListener(AppsDatabaseEventListener listener) {
		// listenerManager must be set before listeners are added or removed.
		listenerManager.addListener(listener);
	}

	/**
	 * Unregisters a listener for the database events.
	 * 
	 * @param listener The listener to be unregistered.
	 */
	public void removeListener(AppsDatabaseEventListener listener) {
		listenerManager.removeListener(listener);
	}

	/**
	 * False for ids with no entry. Otherwise the attributes must be an AppAttributesImpl, or the
	 * cast throws.
	 */
	private boolean isVisible(AppID id) {
                DBEntry entry = (DBEntry)applications.get(id);
                if (entry == null) {
                        return(false);
                }
                AppAttributesImpl appAttributes = (AppAttributesImpl)entry.getAppAttributes();
                return(appAttributes.isVisibleForListing());
        }

}
