package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Provides the listener manager for mute change native events.
 */
public final class MuteChangeListenerManagerFactory implements ListenerManagerFactory {

    // static variables

    /** The instance. */
    private static ListenerManagerFactory instance = new MuteChangeListenerManagerFactory();

    // static methods

    /**
     * Gets the single instance of ListenerManagerFactory.
     * 
     * @return single instance of ListenerManagerFactory
     */
    public static final ListenerManagerFactory getInstance() {
        // Built eagerly when the class loads, so every caller shares one factory.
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
        // MuteChangeNativeEventHandler ever exist per factory.
        if (listenerManager == null) {
            listenerManager = new NativeListenerManager(new MuteChangeNativeEventHandler(),
                    new ListenerAdapter() {
                        // Listeners must implement MuteChangeNativeEventListener and events must
                        // be MuteChangeNativeEvent; anything else fails here with
                        // ClassCastException.
                        public void transmitEvent(EventListener listener, EventObject event) {
                            ((MuteChangeNativeEventListener) listener)
                                    .muteChange((MuteChangeNativeEvent) event);
                        }
                    });
        }
        return listenerManager;
    }

    // private constructor

    /**
     * Instantiates a new mute listener manager factory.
     */
    private MuteChangeListenerManagerFactory() {
    }
}
