package com.philips.util.listener;

/**
 * Thread model of a ListenerManager: gives the Dispatcher taken on the first added listener.
 */
public interface DispatchPolicy {

    /**
     * @return a dispatcher for one listener manager
     */
    public Dispatcher getDispatcher();
}
