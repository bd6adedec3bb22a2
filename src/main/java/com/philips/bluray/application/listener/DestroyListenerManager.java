/*
 * Keeps a static set of DestroyListener objects and tells them when an application, identified by
 * its class loader, is destroyed. destroy() wraps the loader in an ApplicationDestroyedEvent and
 * dispatches it through a PlainListenerManager. That manager's adapter casts each listener and
 * event and calls destroy on the listener. Listeners can pass the event to hasReference to test
 * whether an object belongs to the same nearest BDJClassLoader as the destroyed application.
 */
package com.philips.bluray.application.listener;

import com.philips.bluray.logger.Log;
import com.philips.bluray.security.BDJClassLoader;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.PlainListenerManager;
import com.philips.util.listener.SameThreadPolicy;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.EventListener;
import java.util.EventObject;

public final class DestroyListenerManager {

    private static final String ENT_NAME = DestroyListenerManager.class.getName();
    
    /**
     * Dispatch goes through MyListenerAdapter under the SameThreadPolicy instance. Adding,
     * removing and dispatching all share this one static manager.
     */
    protected static PlainListenerManager listenerManager =
        new PlainListenerManager(new MyListenerAdapter(), SameThreadPolicy.getInstance());

    
    /*
     * Add listener to the broadcaster listener
     */
    public static void addListener(DestroyListener listener) {
        listenerManager.addListener(listener);
    }


    /*
     * Removes listener from the broadcaster listener
     */
    public static void removeListener(DestroyListener listener) {
        listenerManager.removeListener(listener);
    }

    
    /*
     * Checks listeners
     */
    public static boolean hasListeners() {
        return listenerManager.hasListeners();
    }

    
    /*
     * Gets string
     */
    public static String getString() {
        return DestroyListenerManager.class + ": " + listenerManager.toString();
    }
    
    
    /**
     * Notifies the listeners that the application with the given class loader is destroyed
     */
    public static void destroy(ClassLoader cl) {
        // Holding the class lock serializes dispatches, so two destroy calls never deliver events
        // at the same time; a null loader sends nothing.
        synchronized(DestroyListenerManager.class) {
            if (cl != null) {
                // The event's source is the manager class itself, not an application.
                listenerManager.dispatchEvent(new ApplicationDestroyedEvent(DestroyListenerManager.class, cl));
            }
        }
    }
    
    
    /*
     * Removes all listeners
     */
    public static void removeListeners() {
        listenerManager.removeListeners();
    }

    
    /**
     * Helper method to remove the listeners which contain reference to the
     * application-specific code
     */
    public static boolean hasReference(final Object obj, final ApplicationDestroyedEvent event) {
        
        // A null object never matches.
        if (obj == null) {
            return false;
        }
        
        // The class loaders are read inside a privileged block because getClassLoader and
        // getParent can need permission under a security manager.
        return (Boolean)AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    // Both loaders are walked up their parent chains to the first BDJClassLoader,
                    // so a class from a child loader of an application counts as that
                    // application's.
                    ClassLoader objectClassLoader = obj.getClass().getClassLoader();
                    ClassLoader destroyedAppClassLoader = event.getClassLoader();
                    
                    Log.debug(ENT_NAME, "hasReference - Given object classloader: " + objectClassLoader);
                    Log.debug(ENT_NAME, "hasReference - Given xlet classloader: " +  destroyedAppClassLoader);

                    // Getting object's application classloader
                    while ((objectClassLoader != null) && !(objectClassLoader instanceof BDJClassLoader)) {
                        objectClassLoader = objectClassLoader.getParent();
                        Log.debug(ENT_NAME, "hasReference - Parent object classloader: " + objectClassLoader);
                    }

                    // Getting destroyed application classloader
                    while ((destroyedAppClassLoader != null) && !(destroyedAppClassLoader instanceof BDJClassLoader)) {
                        destroyedAppClassLoader = destroyedAppClassLoader.getParent();
                        Log.debug(ENT_NAME, "hasReference - Parent xlet classloader: " + destroyedAppClassLoader);
                    }

                    // Compares the two BDJClassLoaders by identity. If neither chain contains one,
                    // both are null and the result is true.
                    return  (objectClassLoader == destroyedAppClassLoader) ? Boolean.TRUE : Boolean.FALSE;
                }
            });
    }


    /**
     * MyListenerAdapter
     */
    static class MyListenerAdapter
    implements ListenerAdapter {
        /**
         * Through this class's methods the manager only holds DestroyListener objects and only
         * dispatches ApplicationDestroyedEvent, so both casts hold.
         */
        public void transmitEvent(EventListener aListener, EventObject anEvent) {
            ((DestroyListener) aListener).destroy((ApplicationDestroyedEvent) anEvent);
        }
    }
}
