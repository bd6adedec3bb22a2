/*
 * Lazily builds one shared listener manager for angle changes. It pairs the native angle handler
 * with an anonymous adapter that casts listener and event to the angle types and calls
 * angleChange. The singleton factory is created eagerly. Only AngleChangeNativeEventListener
 * instances may be registered with the manager, otherwise the cast fails.
 */
package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

public final class AngleChangeListenerManagerFactory implements ListenerManagerFactory {
    private static ListenerManagerFactory instance = new AngleChangeListenerManagerFactory();
    private ListenerManager listenerManager = null;

    private AngleChangeListenerManagerFactory() {
    }

    public static final ListenerManagerFactory getInstance() {
        return instance;
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still yield a single manager that
     * every caller shares.
     */
    public synchronized ListenerManager getListenerManager() {
        if (listenerManager == null) {
            listenerManager = new NativeListenerManager(new AngleChangeNativeEventHandler(), new ListenerAdapter() {
                public void transmitEvent(EventListener aListener, EventObject aEvent) {
                    AngleChangeNativeEventListener listener = (AngleChangeNativeEventListener) aListener;
                    AngleChangeNativeEvent event = (AngleChangeNativeEvent) aEvent;
                    listener.angleChange(event);
                }
            });
        }
        return listenerManager;
    }
}
