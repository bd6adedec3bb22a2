/*
 * Hands out the single listener manager that carries native mark-reached events to Java. The
 * factory instance is created once at class load. The manager is built lazily on the first
 * getListenerManager call, pairing a PlaybackMarkNativeEventHandler with an adapter that calls
 * markReached on each registered listener. PlaybackControlImpl instances register with this shared
 * manager.
 */
package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

/**
 * This class implements a singleton instance returning PlaybackMark listener manager
 * which delivers marks reached from native to Java
 */
public final class PlaybackMarkListenerManagerFactory  implements ListenerManagerFactory {

    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static ListenerManagerFactory instance = new PlaybackMarkListenerManagerFactory();

    private ListenerManager listenerManager = null;

    private PlaybackMarkListenerManagerFactory() {
        // prevent from instantiation
    }

    /**
     * Returns the singleton instance of the <code>PlaybackMarkListenerManagerFactory</code> class.
     *
     * @return the singleton instance
     */
    public static final ListenerManagerFactory getInstance() {
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls build only one manager; every caller then shares
     * the same instance.
     */
    public synchronized ListenerManager getListenerManager() {
        if (listenerManager == null) {
            listenerManager = new NativeListenerManager(new PlaybackMarkNativeEventHandler(), new ListenerAdapter() {
                                                                                              // Each listener must implement
                                                                                              // PlaybackMarkNativeEventListener and each event
                                                                                              // must be a PlaybackMarkNativeEvent; otherwise the
                                                                                              // casts throw ClassCastException.
                                                                                              public void transmitEvent(EventListener l,
                                                                                                                        EventObject e) {
                                                                                                  ((PlaybackMarkNativeEventListener) l).markReached((PlaybackMarkNativeEvent) e);
                                                                                              }
                                                                                          });
        }
        return listenerManager;
    }
}
