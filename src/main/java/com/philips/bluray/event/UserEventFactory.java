/*
 * Builds and tears down the user-event subsystem as a lazily created singleton. getEventManager
 * and getEventHandler each create their part on first call. Both use one UserEventStore, created
 * by whichever runs first, so registrations made through the manager are what the handler reads.
 * getEventHandler also fixes the dispatcher order and has both pool dispatchers share one
 * single-thread pool. It then enables native delivery. destroy undoes all of this and clears the
 * singleton, so the next getInstance starts fresh.
 */
package com.philips.bluray.event;

import com.philips.bluray.event.store.UserEventStore;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.nativeevents.NativeEventHandler;
import com.philips.util.threadpool.ThreadPool;
import com.philips.util.threadpool.ThreadPoolManager;

import java.util.EventListener;
import java.util.EventObject;

import org.davic.resources.ResourceStatusEvent;
import org.davic.resources.ResourceStatusListener;

public class UserEventFactory {

    private EventManagerImpl            eventManager    = null;

    private NativeUserEventHandler      eventHandler    = null;

    private ThreadPool                  dispatcherPool  = null;

    private UserEventStore              eventStore      = null;

    private static UserEventFactory     instance        = null;

    private UserEventFactory() {
        super();
    }

    public static synchronized UserEventFactory getInstance() {
        if (instance == null) {
            instance = new UserEventFactory();
        }
        return instance;
    }

    public synchronized EventManagerImpl getEventManager() {
        if (eventManager != null) {
            return eventManager;
        }
        if (eventStore == null) {
            eventStore = new UserEventStore();
        }
        // The status manager's adapter calls statusChanged, which is how the unavailable and
        // available events from EventManagerImpl reach ResourceStatusListeners.
        eventManager =
                EventManagerImpl.newInstance(new CleanListenerManager(new ListenerAdapter() {
                    public void transmitEvent(final EventListener listener, final EventObject event) {
                        ((ResourceStatusListener) listener).statusChanged((ResourceStatusEvent) event);
                    }
                }), eventStore);
        return eventManager;
    }

    public synchronized NativeUserEventHandler getEventHandler() {
        if (eventHandler != null) {
            return eventHandler;
        }
        if (eventStore == null) {
            eventStore = new UserEventStore();
        }
        eventHandler = new NativeUserEventHandler(eventStore);
        dispatcherPool =
                ThreadPoolManager.getInstance().getThreadPool("UserEventDispatcherThread", 1, false);

        // Order matters because a true result ends the chain: exclusive AWT grab, then exclusive
        // listeners, then scene-registered AWT keys, then plain listeners.
        eventHandler.addDispatcher(new ExclusiveAWTEventDispatcher());
        eventHandler.addDispatcher(new ExclusiveUserEventDispatcher(dispatcherPool));
        eventHandler.addDispatcher(new AWTEventDispatcher());
        eventHandler.addDispatcher(new UserEventDispatcher(dispatcherPool));

        // Enabled only after the chain is complete, so no native event reaches a handler with a
        // partial dispatcher list.
        NativeEventHandler.enableEvent(eventHandler.getNativeEventName(), eventHandler);

        return eventHandler;
    }

    /**
     * Disables native events first so none arrive while the parts are torn down.
     */
    public synchronized void destroy() {
        NativeEventHandler.disableEvent("misc_userEvent");
        if (dispatcherPool != null) {
            ThreadPoolManager.getInstance().removeThreadPool(dispatcherPool);
        }
        EventManagerImpl.destroyInstance();
        if (eventHandler != null) {
            eventHandler.removeDispatchers();
        }
        eventStore = null;
        dispatcherPool = null;
        eventHandler = null;
        eventManager = null;
        instance = null;
    }
}
