/*
 * Lazily creates one shared manager, a DiscManagerImpl, with creation and destroy() both locking
 * MONITOR. The disc id is read natively once per instance, and each getCurrentDisc call wraps it
 * in a new DiscImpl. Listeners are held by a CleanListenerManager that delivers events through
 * DMListenerAdapter.
 */
package org.bluray.ti;

import com.philips.bluray.ti.DiscManagerImpl;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;

import java.util.EventListener;
import java.util.EventObject;

public class DiscManager {

    static DiscManager instance;

    private static final Object MONITOR = new Object();

    /**
     * When this is null, getCurrentDisc returns null instead of a Disc.
     */
    protected String discId = nGetCurrentDisc();

    protected CleanListenerManager listenerManager = new CleanListenerManager(new DMListenerAdapter());

    protected DiscManager() {
    }

    public static DiscManager getDiscManager() {
        synchronized (MONITOR) {
            if (null == instance) {
                instance = new DiscManagerImpl();
            }
            return instance;
        }
    }

    public Disc getCurrentDisc() {
        Disc d = null;
        if (null != discId) {
            d = new DiscImpl(discId);
        }

        return d;
    }

    public void addDiscStatusEventListener(DiscStatusListener dsl) {
        listenerManager.addListener(dsl);
    }

    public void removeDiscStatusEventListener(DiscStatusListener dsl) {
        listenerManager.removeListener(dsl);
    }

    private static native void nExpectNextDisc(String[] discId);

    protected static native String nGetCurrentDisc();

    public void expectNextDisc(String[] disc) {
        nExpectNextDisc(disc);
    }

    /**
     * Clearing the instance makes the next getDiscManager call build a new one and read the disc
     * id again.
     */
    protected static void destroy() {
        synchronized (MONITOR) {
            instance = null;
        }
    }

    static class DMListenerAdapter implements ListenerAdapter {
        /**
         * Both casts assume that only DiscStatusListener objects and DiscStatusEvent events reach
         * this manager.
         */
        public void transmitEvent(EventListener listener, EventObject event) {
            ((DiscStatusListener) listener).receiveDiscStatusEvent((DiscStatusEvent) event);
        }
    }
}
