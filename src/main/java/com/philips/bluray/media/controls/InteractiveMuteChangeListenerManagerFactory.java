package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Factory for the listener manager for native interactive mute change events.
 */
public final class InteractiveMuteChangeListenerManagerFactory implements ListenerManagerFactory {

    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static ListenerManagerFactory instance =
        new InteractiveMuteChangeListenerManagerFactory();

    private ListenerManager  listenerManager = null;

    private InteractiveMuteChangeListenerManagerFactory() {
       // This is a static singleton. No constructing allowed!
    }

    /**
     * @return The singleton instance.
     */
    public static final ListenerManagerFactory getInstance() {
        return instance;
    }

    /**
     * @inheritDoc
     *
     * A ListenerManager created from this factory will dispatch native interactive mute
     * change events to all the notified listeners.
     */
    public synchronized ListenerManager getListenerManager() {
        // Created at most once, inside this synchronized method. All callers share this manager
        // and its native handler, so listeners must filter by player id.
        if( listenerManager == null ) {
            listenerManager = new NativeListenerManager( new InteractiveMuteChangeNativeEventHandler(),
                                                         new InteractiveMuteChangedListenerAdapter() );
        }

        return listenerManager;
    }


    /**
     * Interactive mute change listener adapter class.
     */
    static final class InteractiveMuteChangedListenerAdapter implements ListenerAdapter {
        /**
         * Casts without checks, so a listener of another type or a foreign event throws
         * ClassCastException during dispatch.
         */
        public void transmitEvent( EventListener listener, EventObject event ) {
            ((InteractiveMuteChangeNativeEventListener)listener).interactiveMuteChange( (InteractiveMuteChangeNativeEvent)event );
        }
    }
}
