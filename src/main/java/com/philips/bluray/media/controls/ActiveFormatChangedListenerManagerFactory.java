/*
 * Lazily builds and shares one listener manager that links the native active-format handler to
 * ActiveFormatChangedNativeEventListener instances. The factory itself is created eagerly as a
 * singleton. Its adapter casts each listener and event to the active-format types and calls
 * activeFormatChanged, so only listeners of that type may be registered.
 */
package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

public final class ActiveFormatChangedListenerManagerFactory implements ListenerManagerFactory {
    private static ListenerManagerFactory instance = new ActiveFormatChangedListenerManagerFactory();
    private ListenerManager listenerManager = null;

    private ActiveFormatChangedListenerManagerFactory() {
    }

    public static final ListenerManagerFactory getInstance() {
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls create only one manager. Every later call
     * returns that same instance, so all registrations go to one shared manager.
     */
    public synchronized ListenerManager getListenerManager() {
        if (listenerManager == null) {
            listenerManager = new NativeListenerManager(new ActiveFormatChangedNativeEventHandler(), new ActiveFormatChangedListenerAdapter());
        }
        return listenerManager;
    }

    static final class ActiveFormatChangedListenerAdapter implements ListenerAdapter {
        public void transmitEvent(EventListener aListener, EventObject aEvent) {
            // A listener or event of any other type makes these casts throw ClassCastException.
            ActiveFormatChangedNativeEventListener listener = (ActiveFormatChangedNativeEventListener) aListener;
            ActiveFormatChangedNativeEvent event = (ActiveFormatChangedNativeEvent) aEvent;
            listener.activeFormatChanged(event);
        }
    }
}
