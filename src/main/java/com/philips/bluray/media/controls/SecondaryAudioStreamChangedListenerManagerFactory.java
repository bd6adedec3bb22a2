package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

/**
 * A Specific ListenerManager for the SecondaryAudioControl.
 */
public final class SecondaryAudioStreamChangedListenerManagerFactory implements
        ListenerManagerFactory {

    /** the one and only instance of the factory. */
    private static ListenerManagerFactory instance =
        new SecondaryAudioStreamChangedListenerManagerFactory();
    /** reference to the ListenerManager to this dispatcher. */
    private ListenerManager listenerManager = null;

    /**
     * private constructor.
     */
    private SecondaryAudioStreamChangedListenerManagerFactory() {
    }

    /**
     * @return the one and only instance of this ListenerManagerFactory.
     */
    public static final ListenerManagerFactory getInstance() {
        // Created eagerly when the class loads. The private constructor makes this the only
        // instance, so no locking is needed here.
        return instance;
    }

    /**
     * @return the ListenerManager belonging to the secondaryAudioNativeControl.
     */
    public synchronized ListenerManager getListenerManager() {
        // Synchronized lazy creation keeps one NativeListenerManager and one native handler. Its
        // listeners must implement SecondaryAudioStreamChangedNativeEventListener, or the
        // adapter's cast throws ClassCastException.
        if (listenerManager == null) {
            listenerManager =
                new NativeListenerManager(
                    new SecondaryAudioStreamChangedNativeEventHandler(),
                    new SecondaryAudioStreamChangedListenerAdapter());
        }
        // Every caller gets the same manager and so shares a single listener list.
        return listenerManager;
    }

    /**
     * Transmit the right event to the right listener.
     *
     */
    static final class SecondaryAudioStreamChangedListenerAdapter
            implements ListenerAdapter {
        /** {@inheritDoc}. */
        public void transmitEvent(final EventListener listener,
                final EventObject event) {
            ((SecondaryAudioStreamChangedNativeEventListener)
                    listener).secondaryAudioStreamChanged(
                    (SecondaryAudioStreamChangedNativeEvent) event);
        }
    }
}
