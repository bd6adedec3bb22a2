/*
 * Lazily builds one shared listener manager that joins the native aspect-ratio handler to an
 * anonymous adapter. The adapter casts each listener and event to the aspect-ratio types and calls
 * aspectRatioChanged. The factory singleton exists from class load, and the manager exists from
 * the first getListenerManager call onward.
 */
package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

public final class AspectRatioChangedListenerManagerFactory implements ListenerManagerFactory {
    private static ListenerManagerFactory instance = new AspectRatioChangedListenerManagerFactory();
    private ListenerManager listenerManager = null;

    private AspectRatioChangedListenerManagerFactory() {
    }

    public static final ListenerManagerFactory getInstance() {
        return instance;
    }

    /**
     * Synchronized, so the manager is created only once even under concurrent first calls; every
     * caller then shares it.
     */
    public synchronized ListenerManager getListenerManager() {
        if (listenerManager == null) {
            listenerManager = new NativeListenerManager(new AspectRatioChangedNativeEventHandler(), new ListenerAdapter() {
                public void transmitEvent(EventListener aListener, EventObject aEvent) {
                    AspectRatioChangedNativeEventListener listener = (AspectRatioChangedNativeEventListener) aListener;
                    AspectRatioChangedNativeEvent event = (AspectRatioChangedNativeEvent) aEvent;
                    listener.aspectRatioChanged(event);
                }
            });
        }
        return listenerManager;
    }
}
