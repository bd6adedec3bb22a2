package com.philips.util.listener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Knows the listener interface of one kind of event and calls the right method on it.
 */
public interface ListenerAdapter {

    /**
     * Delivers the event to the listener.
     *
     * @param listener listener to call
     * @param event event to deliver
     */
    public void transmitEvent(EventListener listener, EventObject event);
}
