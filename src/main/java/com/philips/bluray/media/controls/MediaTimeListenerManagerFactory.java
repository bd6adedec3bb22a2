package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Provides the listener manager for media time native events.
 */
public final class MediaTimeListenerManagerFactory implements ListenerManagerFactory {

    // static variables

    /** The instance. */
    private static ListenerManagerFactory instance = new MediaTimeListenerManagerFactory();

    // static methods

    /**
     * Gets the single instance of ListenerManagerFactory.
     * 
     * @return single instance of ListenerManagerFactory
     */
    public static final ListenerManagerFactory getInstance() {
        // Built eagerly when the class loads, so every control shares one factory.
        return instance;
    }

    // private attributes

    /** The listener manager. */
    private ListenerManager listenerManager = null;

    // implementation of ListenerManagerFactory

    /**
     * @see com.philips.util.listener.ListenerManagerFactory#getListenerManager()
     */
    public synchronized ListenerManager getListenerManager() {
        // Synchronized lazy creation: only one NativeListenerManager and one
        // MediaTimeNativeEventHandler ever exist.
        if (listenerManager == null) {
            listenerManager = new NativeListenerManager(new MediaTimeNativeEventHandler(),
                    new ListenerAdapter() {
                        // Listeners must implement MediaTimeNativeEventListener and events must be
                        // MediaTimeNativeEvent; anything else fails here with ClassCastException.
                        public void transmitEvent(EventListener listener, EventObject event) {
                            ((MediaTimeNativeEventListener) listener)
                                    .receiveMediaTimeEvent((MediaTimeNativeEvent) event);
                        }
                    });
        }
        return listenerManager;
    }

    // private constructor

    /**
     * Instantiates a new media time listener manager factory.
     */
    private MediaTimeListenerManagerFactory() {
    }
}
