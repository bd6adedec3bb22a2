package com.philips.util.listener;

import java.util.Collection;
import java.util.EventObject;

/**
 * Strategy that decides on which thread the listeners of a ListenerManager are called.
 */
public interface Dispatcher {

    /**
     * Dispatches the event to the listeners.
     *
     * @param listeners snapshot of the listeners
     * @param event event to dispatch
     * @param adapter adapter that calls the listener
     * @return true if the event was handled
     */
    public boolean dispatch(Collection listeners, EventObject event, ListenerAdapter adapter);

    /**
     * Releases what the dispatcher holds; called when the last listener is removed.
     */
    public void cleanup();
}
