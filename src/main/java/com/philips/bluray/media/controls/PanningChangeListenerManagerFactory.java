/*
 * Lazily builds one shared NativeListenerManager for panning change events. It pairs a
 * PanningChangeNativeEventHandler with an adapter that casts each listener and event to the
 * panning types. Callers reach it through the single static instance, and getListenerManager is
 * synchronized so concurrent first calls build only one manager.
 */
package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Provides the listener manager for panning change native events.
 */
public class PanningChangeListenerManagerFactory implements ListenerManagerFactory {

    /**
     * ListenerManagerFactory
     */
    private static ListenerManagerFactory instance = new PanningChangeListenerManagerFactory();
    /**
     * Stays null until the first getListenerManager call; after that the same manager is returned
     * every time.
     */
    private ListenerManager listenerManager = null;

    /**
     * Create the management factory
     */
    private PanningChangeListenerManagerFactory() {
    }

    /**
     * Get factory instance
     * 
     * @return factory instance reference
     */
    public static ListenerManagerFactory getInstance() {
        return instance;
    }

    /**
     * @see com.philips.util.listener.ListenerManagerFactory#getListenerManager()
     */
    public synchronized ListenerManager getListenerManager() {
        if (listenerManager == null) {
            ListenerAdapter la = new ListenerAdapter() {

                /**
                 * @see com.philips.util.listener.ListenerAdapter#transmitEvent(java.util.EventListener,
                 *      java.util.EventObject)
                 */
                public void transmitEvent(EventListener listener, EventObject event) {
                    // Listeners added to this manager must implement
                    // PanningChangeNativeEventListener, or this cast throws ClassCastException.
                    PanningChangeNativeEventListener l = (PanningChangeNativeEventListener) listener;
                    l.panningChange((PanningChangeNativeEvent) event);
                }
            };
            // The handler is created only once, together with the manager that uses it.
            PanningChangeNativeEventHandler eh = new PanningChangeNativeEventHandler();
            listenerManager = new NativeListenerManager(eh, la);
        }
        return listenerManager;
    }
}
