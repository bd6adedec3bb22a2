package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

/**
 * A Specific ListenerManager for the PrimaryAudioControl.
 */
public final class PrimaryAudioStreamChangedListenerManagerFactory implements
        ListenerManagerFactory {

    /**
     * Created eagerly. The private constructor makes this the only instance.
     */
    private static ListenerManagerFactory instance =
        new PrimaryAudioStreamChangedListenerManagerFactory();
    /** reference to the ListenerManager to this dispatcher. */
    private ListenerManager listenerManager = null;

    /**
     * private constructor.
     */
    private PrimaryAudioStreamChangedListenerManagerFactory() {
    }

    /**
     * @return the one and only instance of this ListenerManagerFactory.
     */
    public static final ListenerManagerFactory getInstance() {
        return instance;
    }

    /**
     * @return the ListenerManager belonging to the primary audio stream
     *         change events.
     */
    public synchronized ListenerManager getListenerManager() {
        // Synchronized lazy creation keeps one NativeListenerManager and one native handler for
        // all primary audio controls. Every caller shares its listener list.
        if (listenerManager == null) {
            listenerManager =
                new NativeListenerManager(
                    new PrimaryAudioStreamChangedNativeEventHandler(),
                    new PrimaryAudioStreamChangedListenerAdapter());
        }
        return listenerManager;
    }

    /**
     * Transmit the right event to the right listener.
     *
     */
    static final class PrimaryAudioStreamChangedListenerAdapter
        implements ListenerAdapter {

        /**
         * Listeners must implement PrimaryAudioStreamChangedNativeEventListener and events must be
         * PrimaryAudioStreamChangedNativeEvent. Anything else throws ClassCastException.
         */
        public void transmitEvent(final EventListener listener,
                final EventObject event) {

            ((PrimaryAudioStreamChangedNativeEventListener)
                listener).primaryAudioStreamChanged(
                    (PrimaryAudioStreamChangedNativeEvent) event);
        }
    }
}
