package com.philips.bluray.application.lifecycle;

import com.philips.bluray.logger.Log;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.PlainListenerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.bluray.application.AppAttributes;
import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppsDatabase;
import org.dvb.application.AppsDatabaseEvent;
import org.dvb.application.AppsDatabaseEventListener;

public final class AppsDatabaseImpl extends AppsDatabase implements ListenerAdapter
{
    private static final String ENTNAME = "Lifecycle";

    /**
      * unused variable only used to wait on.
      * This variable is used to let the main thread wait
      * this happens in the causes were a application
      * is removed that is currently running.
      */
    final Object lock = new Object();

    /**
      * Create the AppsDatabase instance.
      */
    private AppsDatabaseImpl()
    {
        applications = new Hashtable(7);
        listenerManager = new PlainListenerManager(this);
    }

    /**
      * Return the single instance of the AppsDatabase or create it first
      * if necessary.
      * This method is synchronized on the class object to make sure concurrent
      * calls to getInstance cannot cause a second AppsDatabase to be created.
      *
      * @return The single instance.
      */
    public static synchronized AppsDatabaseImpl getInstance()
    {
        if (instance == null)
        {
            instance = new AppsDatabaseImpl();
        }

        return instance;
    }

    /**
      * Get all the application IDs from the database.
      *
      * @return A list containing all the the application IDs from the database.
      */
    List getAppIDs()
    {
        Set set = applications.keySet();
        // The keys are copied, so callers can iterate without seeing later changes to the table.
        return new ArrayList(set);
    }

    /**
      * Transmits an event to an individual listener.
      *
      * @param listener The listener to transmit the event too
      * @param evt The <code>EventObject</code> to deliver
      */
    public void transmitEvent( EventListener listener, EventObject evt )
    {
        AppsDatabaseEventListener appsDatabaseEventListener = (AppsDatabaseEventListener)listener;
        AppsDatabaseEvent e = (AppsDatabaseEvent)evt;
        // Ids 0 to 3 go to newDatabase, entryChanged, entryAdded and entryRemoved in that order;
        // any other id is dropped without calling the listener.
        switch (e.getEventId())
        {
        case AppsDatabaseEvent.NEW_DATABASE:
            appsDatabaseEventListener.newDatabase(e);
            break;
        case AppsDatabaseEvent.APP_CHANGED:
            appsDatabaseEventListener.entryChanged(e);
            break;
        case AppsDatabaseEvent.APP_ADDED:
            appsDatabaseEventListener.entryAdded(e);
            break;
        case AppsDatabaseEvent.APP_DELETED:
            appsDatabaseEventListener.entryRemoved(e);
            break;
        default :
            break;
        } // switch
    } // transmitEvent

    /**
      * Clean up the database and its content.
      */
    void dispose()
    {
        // The disposed flag makes repeated calls do nothing.
        if (!disposed)
        {
            // Listeners are removed first, so nothing is notified while the table is torn down.
            listenerManager.removeListeners();
            synchronized (lock)
            {
                for (Iterator itr = applications.values().iterator(); itr.hasNext();)
                {
                    DBEntry e = (DBEntry)itr.next();
                    e.getApplication();
                }
                listenerManager = null;
                applications = null;
                // Clearing instance makes the next getInstance call build a new, empty database.
                instance = null;
                disposed = true;
                // Waiters on lock wake only after disposed is true and the table is gone.
                lock.notifyAll();
            }
        }
    }

    /**
      * Adds a List of Applications to the database.
      *
      * @param list List of Applications.
      */
    public void addApplications(List list)
    {
        AppAttributes attributes = null;
        DBEntry e = null;

        for (Iterator itr = list.iterator(); itr.hasNext();)
        {
            e = (DBEntry)itr.next();
            attributes = e.getAppAttributes();
            DBEntry currentEntry = (DBEntry)applications.get(attributes.getIdentifier());
            // An entry that is already known keeps its Application object and takes the new
            // attributes, context, class path and class name, so callers holding that Application
            // see the update.
            if (currentEntry != null)
            {
                currentEntry.setAttribs(attributes);

                AppContext xCtx = e.getApplication().getAppContext();
                currentEntry.getApplication().setAppContext(xCtx);
                currentEntry.getApplication().setClassParam(
                    e.getApplication().getClassPath(), e.getApplication().getClassName());

                Log.debug(ENTNAME, "Updating application from database with appID =" + attributes.getIdentifier());
            }
            else
            {
                synchronized (lock)
                {
                    // Only new entries are inserted under lock, and notifyAll wakes any thread
                    // waiting on lock for the table to change.
                    applications.put(attributes.getIdentifier(), e);
                    Log.debug(ENTNAME, "Adding application from database with appID =" + attributes.getIdentifier());
                    lock.notifyAll();
                }
            }
        }

        // One event with id 0 and a null AppID goes out after the whole list is merged, not one
        // event per entry, even when every entry was only updated.
        AppsDatabaseEvent appsDatabaseEvent = new AppsDatabaseEvent(AppsDatabaseEvent.NEW_DATABASE, null, this);

        listenerManager.dispatchEvent(appsDatabaseEvent);
    }

    /**
      * Tells the listeners that a new database is in use (event id 0).
      */
    void dispatchNewDatabaseEvent()
    {
        listenerManager.dispatchEvent(new AppsDatabaseEvent(AppsDatabaseEvent.NEW_DATABASE, null, this));
    }

    void removeApplication(AppID aid)
    {
        Application app = getApplication(aid);
        if (app != null)
        {
            app.removeApplication();
        }
    }

    void removeApplicationFromDB(AppID aid)
    {
        Application app = getApplication(aid);

        if (app != null)
        {
            int appState = app.getState();
            // States 1 and 2 are accepted silently; any other state is only logged, and the entry
            // is still removed.
            if (appState != AppProxy.NOT_LOADED && appState != AppProxy.DESTROYED)
            {
                Log.error(ENTNAME, "Trying to remove application which in not in not-loaded state");
            }

            synchronized (lock)
            {

                // The entry's attributes and the entry itself are disposed inside the lock, before
                // waiters on lock are woken.
                DBEntry entry = (DBEntry)applications.remove(aid);

                Log.debug(ENTNAME, "Removing application from database with appID =" + aid);

                if (entry != null)
                {
                    ((AppAttributesImpl)entry.getAppAttributes()).dispose();
                    entry.dispose();
                }

                lock.notifyAll();
            }
        }
        else
        {
            Log.warning(ENTNAME, "Trying to delete an application that is not in the database. "
                + "AppID = " + aid.getAID());
        }
    }

    boolean contains(AppID aid)
    {
        return applications.containsKey(aid);
    }

    boolean arePendingApplications()
    {
        Application app;
        DBEntry entry;

        Log.debug(ENTNAME, "Checking for pending applications, size db=" + applications.size());
        for (Enumeration aidEnum = applications.elements(); aidEnum.hasMoreElements();)
        {
            entry = (DBEntry)aidEnum.nextElement();
            app = entry.getApplication();
            // Returns on the first entry whose application will be deleted; an empty table gives
            // false.
            if (app.willBeDeleted())
            {
                return true;
            }
        }
        return false;
    }

    Application getApplication(AppID appID)
    {
        Object entry = applications.get(appID);
        if (entry == null)
        {
            return null;
        }
        else
        {
            return ((DBEntry)entry).getApplication();
        }
    }

    Collection getAppAttributes()
    {
        AppAttributes attributes;
        List list = new ArrayList();
        DBEntry e = null;
        for (Enumeration aidEnum = applications.elements(); aidEnum.hasMoreElements();)
        {
            e = (DBEntry)aidEnum.nextElement();

            attributes = e.getAppAttributes();
            // Inserting at index 0 reverses the Hashtable enumeration order, which is itself
            // unspecified.
            list.add(0, attributes);
        }
        return list;
    }
}
