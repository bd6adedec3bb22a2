/*
 * Eagerly created singleton owning one NativeListenerManager for blit-performed native events. The
 * manager is built from a BlitPerformedNativeEventHandler and an adapter. The adapter casts each
 * listener to BlitPerformedNativeEventListener and each event to BlitPerformedNativeEvent before
 * calling blitPerformed. Listeners added to this manager must therefore implement that interface.
 */
package com.philips.bluray.ui;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

public class BlitPerformedListenerManagerFactory implements
        ListenerManagerFactory {

    private static ListenerManagerFactory instance = new BlitPerformedListenerManagerFactory();

    private ListenerManager listenerManager = null;

    private BlitPerformedListenerManagerFactory() {
        listenerManager = new NativeListenerManager(
                new BlitPerformedNativeEventHandler(), new ListenerAdapter() {
                    public void transmitEvent(EventListener listener,
                            EventObject event) {
                        ((BlitPerformedNativeEventListener) listener)
                                .blitPerformed((BlitPerformedNativeEvent) event);
                    }
                });
    }

    public static final ListenerManagerFactory getInstance() {
        return instance;
    }

    public synchronized ListenerManager getListenerManager() {
        return listenerManager;
    }

}
