package com.philips.util.listener;

import java.util.EventListener;
import java.util.EventObject;

/**
 *class that manages the registration of listeners and handles reporting of events
 *    to the listeners
 *
 */
public interface ListenerManager {

    /**
     * Add a listener to the internal list of listeners
     *
     * @param listener listener to add
     */
    public void addListener( EventListener listener );

    /**
     * Remove a listener from the internal list of listeners
     *
     * @param listener listener to remove
     */
    public void removeListener( EventListener listener );

    /**
     * Dispatches the event to the listeners.
     *
     * @param event event to dispatch
     */
    public void dispatchEvent(EventObject event);

    /**
     * checks if listener list is not empty.
     *
     * @return true if one or more listeners have been added.
     */
    public boolean hasListeners();

    /**
     * removes all listeners.
     */
    public void removeListeners();

    }
