/*
 * Holds one process-wide factory whose listener manager is built in the private constructor. The
 * manager pairs an InteractiveAudioPlayerRateNativeEventHandler with an adapter that calls
 * rateChanged on each listener. Because the manager exists from class initialization,
 * getListenerManager just returns it.
 */
package com.philips.bluray.media.content.audio.pcm;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

public final class InteractiveAudioPlayerRateListenerManagerFactory implements ListenerManagerFactory {

    private static ListenerManagerFactory instance = new InteractiveAudioPlayerRateListenerManagerFactory();

    private ListenerManager listenerManager = null;

    private InteractiveAudioPlayerRateListenerManagerFactory() {
        listenerManager = new NativeListenerManager(
                new InteractiveAudioPlayerRateNativeEventHandler(),
                new ListenerAdapter() {
                    // Listeners must implement InteractiveAudioPlayerRateNativeEventListener, or
                    // the cast throws ClassCastException.
                    public void transmitEvent(EventListener listener, EventObject event) {
                        ((InteractiveAudioPlayerRateNativeEventListener)listener).rateChanged(
                                (InteractiveAudioPlayerRateNativeEvent)event);
                    }
                }
        );

    }

    public final static ListenerManagerFactory getInstance() {
        return instance;
    }

    public synchronized ListenerManager getListenerManager() {
        return listenerManager;
    }
}
