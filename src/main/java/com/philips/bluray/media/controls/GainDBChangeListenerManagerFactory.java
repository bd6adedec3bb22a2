/*
 * Lazily builds the single listener manager that gain controls register with for native gain
 * changes. The manager joins a gain native event handler to an adapter that delivers each event
 * through gainDBChange. The eager singleton and the synchronized getter together ensure every
 * caller shares one manager.
 */
package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Responsible for factory behaviour in conjunction with the GainDBChangeListenerManagerFactory object.
 */
public final class GainDBChangeListenerManagerFactory implements ListenerManagerFactory {
    /**
     * Instance of GainDBChangeListenerManagerFactory.
     */
    private static ListenerManagerFactory instance = new GainDBChangeListenerManagerFactory();

    /**
     * Contains the GainDBChangeNativeEventListeners.
     */
    private ListenerManager listenerManager = null;

    /**
     * Constructs a GainDBChangeListenerManagerFactory object.
     */
    private GainDBChangeListenerManagerFactory() {
    }

    /**
     * @return Instance of GainDBChangeListenerManagerFactory.
     */
    public static final ListenerManagerFactory getInstance() {
        return instance;
    }

    /**
     * Gets the ListenerManager associated with this factory.
     *
     * @see com.philips.util.listener.ListenerManagerFactory.getListenerManager
     */
    public synchronized ListenerManager getListenerManager() {
        // Creation happens only on the first call, and later calls return that same manager.
        if (listenerManager == null) {
            listenerManager = new NativeListenerManager(new GainDBChangeNativeEventHandler(),
                    new ListenerAdapter() {
                        // Each listener must implement GainDBChangeNativeEventListener and each
                        // event must be a GainDBChangeNativeEvent, or the casts throw.
                        public void transmitEvent(EventListener listener, EventObject event) {
                            ((GainDBChangeNativeEventListener) listener)
                                    .gainDBChange(((GainDBChangeNativeEvent) event));
                        }
                    });
        }
        return listenerManager;
    }
}
