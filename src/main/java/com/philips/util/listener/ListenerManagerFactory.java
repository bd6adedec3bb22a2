package com.philips.util.listener;

/**
 * Hands out the one ListenerManager of an event kind. Implementers add a static getInstance().
 */
public interface ListenerManagerFactory {

    /**
     * @return the listener manager of this event kind
     */
    public ListenerManager getListenerManager();
}
