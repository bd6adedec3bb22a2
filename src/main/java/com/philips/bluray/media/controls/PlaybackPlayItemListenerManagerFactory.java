/*
 * Holds one process-wide factory that lazily builds and caches a single NativeListenerManager for
 * play-item-reached events. It pairs a PlaybackPlayItemNativeEventHandler with an adapter that
 * delivers each event to playItemReached. Callers get the factory from getInstance and then call
 * getListenerManager, and every call after the first returns the same manager.
 */
package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

/**
 * A Specific ListenerManager for the PlaybackPlayItemControl.
 */
public final class PlaybackPlayItemListenerManagerFactory implements
        ListenerManagerFactory {

    /**
     * Built when the class loads, so getInstance needs no locking.
     */
    private static ListenerManagerFactory instance =
        new PlaybackPlayItemListenerManagerFactory();
    /** reference to the ListenerManager to this dispatcher. */
    private ListenerManager listenerManager = null;

    /**
     * private constructor.
     */
    private PlaybackPlayItemListenerManagerFactory() {
        // no obj
    }

    /**
     * @return the one and only instance of this ListenerManagerFactory.
     */
    public static final ListenerManagerFactory getInstance() {
        return instance;
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized ListenerManager getListenerManager() {
        // The synchronized method makes this null check and the assignment atomic, so concurrent
        // first callers cannot create two managers with two native handlers.
        if (listenerManager == null) {
            listenerManager =
                new NativeListenerManager(
                    new PlaybackPlayItemNativeEventHandler(),
                    new ListenerAdapter() {
                        // Listeners must implement PlaybackPlayItemNativeEventListener, and events
                        // must be PlaybackPlayItemNativeEvent, or this cast throws
                        // ClassCastException during dispatch.
                        public void transmitEvent(final EventListener listener,
                            final EventObject event) {
                            ((PlaybackPlayItemNativeEventListener) listener)
                                .playItemReached(
                                    (PlaybackPlayItemNativeEvent) event);
                        }
                    });
        }
        return listenerManager;
    }
}
