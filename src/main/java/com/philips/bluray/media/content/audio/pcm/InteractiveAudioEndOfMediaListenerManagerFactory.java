/*
 * Holds one process-wide factory whose listener manager is created on first request. The manager
 * pairs an InteractiveAudioEndOfMediaNativeEventHandler with an adapter that delivers each
 * dispatched event by calling endOfMedia. getListenerManager is synchronized, so concurrent first
 * calls create only one manager, and later calls return that same instance.
 */
package com.philips.bluray.media.content.audio.pcm;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

public final class InteractiveAudioEndOfMediaListenerManagerFactory implements ListenerManagerFactory {

    private static ListenerManagerFactory instance = new InteractiveAudioEndOfMediaListenerManagerFactory();

    private ListenerManager listenerManager = null;

    private InteractiveAudioEndOfMediaListenerManagerFactory() {
    }

    public final static ListenerManagerFactory getInstance() {
        return instance;
    }

    public synchronized ListenerManager getListenerManager() {
        if (listenerManager == null) {
            listenerManager = new NativeListenerManager(
                    new InteractiveAudioEndOfMediaNativeEventHandler(),
                    new ListenerAdapter() {
                        // The casts hold only for end-of-media listeners and events; anything else
                        // throws ClassCastException.
                        public void transmitEvent(EventListener listener, EventObject event) {
                            ((InteractiveAudioEndOfMediaNativeEventListener)listener).endOfMedia(
                                    (InteractiveAudioEndOfMediaNativeEvent)event);
                        }
                    }
            );
        }
        return listenerManager;
    }
}
