/*
 * Lazily builds the single listener manager for native interactive audio gain changes. It joins an
 * interactive audio gain native event handler to an adapter that calls interactiveAudioGainChange
 * on each listener. The private constructor and eager static instance mean every caller reaches
 * the same factory, and so the same manager.
 */
package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Responsible for factory behaviour in conjunction with the InteractiveAudioGainChangeListenerManagerFactory object.
 */
public final class InteractiveAudioGainChangeListenerManagerFactory implements ListenerManagerFactory {
    /**
     * Instance of InteractiveAudioGainChangeListenerManagerFactory.
     */
    private static ListenerManagerFactory instance = new InteractiveAudioGainChangeListenerManagerFactory();

    /**
     * Contains the InteractiveAudioGainChangedListeners.
     */
    private ListenerManager listenerManager = null;

    /**
     * Constructs a InteractiveAudioGainChangeListenerManagerFactory object.
     */
    private InteractiveAudioGainChangeListenerManagerFactory() {
    }

    /**
     * @return Instance of InteractiveAudioGainChangeListenerManagerFactory.
     */
    public static final ListenerManagerFactory getInstance() {
        return instance;
    }

    /**
     * Gets the ListenerManager associated with this factory.
     *
     * @see com.philips.util.listener.ListenerManagerFactory.getListenerManager
     */
    public synchronized ListenerManager getListenerManager() {
        // Because the method is synchronized, two first callers cannot create two separate
        // managers.
        if (listenerManager == null) {
            listenerManager = new NativeListenerManager(new InteractiveAudioGainChangeNativeEventHandler(),
                    new ListenerAdapter() {
                        // The adapter casts both the listener and the event, so a listener of any
                        // other type fails with a ClassCastException at dispatch.
                        public void transmitEvent(EventListener listener, EventObject event) {
                            ((InteractiveAudioGainChangeNativeEventListener) listener)
                                    .interactiveAudioGainChange(((InteractiveAudioGainChangeNativeEvent) event));
                        }
                    });
        }
        return listenerManager;
    }
}
