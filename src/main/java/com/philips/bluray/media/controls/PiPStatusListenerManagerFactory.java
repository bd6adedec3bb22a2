package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

/**
 * This class implements a singleton instance returning PiP-status listener manager
 * which delivers PiP-status change events from native to Java (used to trigger
 * PiPStatusEvents).
 */
public final class PiPStatusListenerManagerFactory implements ListenerManagerFactory {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static ListenerManagerFactory instance = new PiPStatusListenerManagerFactory();

    private ListenerManager listenerManager = null;

    private PiPStatusListenerManagerFactory() {
        // prevent from instantiation
    }

    /**
     * Returns the singleton instance of the <code>PiPStatusListenerManagerFactory</code> class.
     *
     * @return the singleton instance
     */
    public static final ListenerManagerFactory getInstance() {
        return instance;
    }

    /**
     * Creates a new instance of <code>PiPStatusNativeEventHandler</code> class
     * and passes it with an instance of <code>ListenerAdapter</code> class
     * to a newly created instance of <code>NativeListenerManager</code> class if this
     * method is called for the first time.
     */
    public synchronized ListenerManager getListenerManager() {
        // Lazy creation under the lock yields one NativeListenerManager, shared by every
        // PiPControlImpl.
        if (listenerManager == null) {
            // The adapter casts each listener to PiPStatusNativeEventListener. Any other listener
            // type fails with ClassCastException on dispatch.
            listenerManager = new NativeListenerManager(new PiPStatusNativeEventHandler(), new ListenerAdapter() {
                                                                                              public void transmitEvent(EventListener l,
                                                                                                                        EventObject e) {
                                                                                                  ((PiPStatusNativeEventListener) l).piPStatusChange((PiPStatusNativeEvent) e);
                                                                                              }
                                                                                          });
        }
        return listenerManager;
    }
}
