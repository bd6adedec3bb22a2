package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Factory for the listener manager for native interactive audio panning change events.
 */
public class InteractiveAudioPanningChangeListenerManagerFactory
  implements ListenerManagerFactory {

    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static ListenerManagerFactory instance =
        new InteractiveAudioPanningChangeListenerManagerFactory();

    private ListenerManager  listenerManager = null;

    private InteractiveAudioPanningChangeListenerManagerFactory() {
       // This is a static singleton. No constructing allowed!
    }

    /**
     * @return The singleton instance.
     */
    public static ListenerManagerFactory getInstance() {
        return instance;
    }

    /**
     * @inheritDoc
     *
     * A ListenerManager created from this factory will dispatch native interactive audio
     * panning change events to all the notified listeners.
     */
    public synchronized ListenerManager getListenerManager() {
        // Built lazily, once, under the factory lock. Every caller then shares this manager and
        // its single native event handler.
        if ( listenerManager == null ) {
            listenerManager = new NativeListenerManager(
                    new InteractiveAudioPanningChangeNativeEventHandler(),
                    new ListenerAdapter() {
                        // Listeners registered here must implement
                        // InteractiveAudioPanningChangeNativeEventListener; otherwise the cast
                        // throws ClassCastException at dispatch.
                        public void transmitEvent( EventListener listener, EventObject event ) {
                            ( (InteractiveAudioPanningChangeNativeEventListener) listener) .panningChange(
                                    (InteractiveAudioPanningChangeNativeEvent) event );
                        }
                    } );
        }

        return listenerManager;
    }
}
