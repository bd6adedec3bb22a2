/*
 * Lazily builds one shared listener manager for format conversion changes. It joins a native event
 * handler to an adapter that delivers each event by calling formatConversionChanged. The factory
 * instance is created eagerly.
 */
package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

public final class FormatConversionChangedListenerManagerFactory implements ListenerManagerFactory {
    private static ListenerManagerFactory instance = new FormatConversionChangedListenerManagerFactory();

    private ListenerManager listenerManager = null;

    private FormatConversionChangedListenerManagerFactory() {
    }

    /**
     * @return Instance of FormatConversionChangedListenerManagerFactory.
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
        // Synchronization makes concurrent first callers share a single manager.
        if (listenerManager == null) {
            listenerManager = new NativeListenerManager(new FormatConversionChangedNativeEventHandler(),
                    new FormatConversionChangedListenerAdapter());
        }
        return listenerManager;
    }

    static final class FormatConversionChangedListenerAdapter implements ListenerAdapter {
        /**
         * Listeners and events of other types cause a ClassCastException here.
         */
        public void transmitEvent(EventListener listener, EventObject event) {
            ((FormatConversionChangedNativeEventListener) listener)
                    .formatConversionChanged((FormatConversionChangedNativeEvent) event);
        }

    }
}
