package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Listener manager factory for the listener manager which
 * dispatches UO masked native events.
 */
public class UOMaskedUOListenerManagerFactory implements ListenerManagerFactory {
    /**
     * The instance of this class.
     */
    private static ListenerManagerFactory instance = new UOMaskedUOListenerManagerFactory ();

    /**
     * The global listener manager for UO masked native events.
     */
    private ListenerManager listenerManager = null;

    /**
     * Private constructor to avoid construction of this class directly.
     */
    private UOMaskedUOListenerManagerFactory () {
    }

    /**
     * Retrieve the instance of this class.
     *
     * @return an instance of this class.
     */
    public static ListenerManagerFactory getInstance () {
        // Created once when the class loads; every caller shares it.
        return instance;
    }

    /* (non-Javadoc)
     * @see com.philips.util.listener.ListenerManagerFactory#getListenerManager()
     */
    synchronized public ListenerManager getListenerManager () {
        // Synchronized lazy creation, so concurrent first calls still produce only one
        // NativeListenerManager.
        if (this.listenerManager == null) {
            // The adapter casts each listener, so only UOMaskedUONativeEventListener instances may
            // be registered on this manager.
            this.listenerManager = new NativeListenerManager (new UOMaskedUONativeEventHandler (),
                                                              new ListenerAdapter () {
                /**
                 * Call the listener with the native event.
                 *
                 * @param eventListener the listener to call.
                 * @param event the native event.
                 */
                public void transmitEvent (EventListener eventListener, EventObject event) {
                    ((UOMaskedUONativeEventListener) eventListener).uOMaskedUOChanged
                        ((UOMaskedUONativeEvent) event);
                }
            });
        }
        return this.listenerManager;
    }
}
