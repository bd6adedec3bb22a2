package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Factory <code>ListenerManagerFactory</code> returning a unique
 * <code>listenerManager</code> instance that handles native UO masking table
 * events
 */
public class UOMaskTableChangeListenerManagerFactory implements ListenerManagerFactory {
    /**
     * Factory instance
     */
    private static ListenerManagerFactory instance = new UOMaskTableChangeListenerManagerFactory();

    /**
     * the unique listenerManager managed by this factory
     */
    private ListenerManager listenerManager = null;


    /**
     * Creates a new UOMaskTableChangeListenerManagerFactory
     */
    private UOMaskTableChangeListenerManagerFactory() {
    }

    /**
     * Returns the unique instance of this factory
     * 
     * @return the unique instance of this factory
     */
    public static ListenerManagerFactory getInstance() {
        // Created eagerly when the class loads, so every caller gets the same factory.
        return instance;
    }

    /**
     * Returns an instance of a listener manager
     * 
     * @return an instance of a listener manager
     */
    public synchronized ListenerManager getListenerManager() {
        // Synchronized so that concurrent first calls create exactly one manager and one native
        // event handler.
        if (listenerManager == null) {
            listenerManager = new NativeListenerManager(new UOMaskTableChangeNativeEventHandler(), new ListenerAdapter() {
                public void transmitEvent(EventListener eventListener, EventObject event) {
                    // Both casts assume that only UOMaskTableChange listeners and events ever pass
                    // through this manager.
                    UOMaskTableChangeNativeEventListener uoMaskTableListener = (UOMaskTableChangeNativeEventListener) eventListener;
                    UOMaskTableChangeNativeEvent uoMaskTableChangeEvent = (UOMaskTableChangeNativeEvent) event;
                    uoMaskTableListener.uOMaskTableChanged(uoMaskTableChangeEvent);
                }
            });
        }

        return listenerManager;
    }
}
