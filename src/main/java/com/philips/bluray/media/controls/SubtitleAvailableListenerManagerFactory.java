/*
 * Holds one process-wide factory that lazily builds and caches a single NativeListenerManager for
 * subtitle availability changes. It pairs a SubtitleAvailableNativeEventHandler, which posts
 * either a SubtitleAvailableNativeEvent or a SubtitleNotAvailableNativeEvent, with an adapter that
 * sends each event to the matching callback of SubtitleAvailableNativeEventListener. Callers go
 * through getInstance and then getListenerManager, and every call after the first returns the same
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
 * A Specific ListenerManager for the SubtitleAvailable Event.
 */
public final class SubtitleAvailableListenerManagerFactory implements
        ListenerManagerFactory {

    /**
     * Built when the class loads, so getInstance needs no locking.
     */
    private static ListenerManagerFactory instance =
        new SubtitleAvailableListenerManagerFactory();
    /** reference to the ListenerManager to this dispatcher. */
    private ListenerManager listenerManager = null;

    /**
     * private constructor.
     */
    private SubtitleAvailableListenerManagerFactory() {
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
        // The synchronized method keeps this check-then-create step atomic, so only one manager
        // and native handler exist.
        if (listenerManager == null) {
            listenerManager =
                new NativeListenerManager(
                    new SubtitleAvailableNativeEventHandler(),
                    new ListenerAdapter() {
                        public void transmitEvent(final EventListener listener,
                            final EventObject event) {

                            // The event type decides the callback. For example, postEvent(false)
                            // dispatches a SubtitleNotAvailableNativeEvent, which fails this test
                            // and goes to subtitleNotAvailable. Any other event type reaching the
                            // else branch would throw ClassCastException.
                            if (event instanceof SubtitleAvailableNativeEvent) {
                                ((SubtitleAvailableNativeEventListener) listener)
                                    .subtitleAvailable(
                                            (SubtitleAvailableNativeEvent) event);
                            } else {
                                ((SubtitleAvailableNativeEventListener) listener)
                                    .subtitleNotAvailable(
                                            (SubtitleNotAvailableNativeEvent) event);
                            }
                        }
                    });
        }
        return listenerManager;
    }
}
