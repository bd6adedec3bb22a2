package com.philips.util.listener;

import java.util.EventObject;

/**
 * Calls a timer listener with a timer event.
 */
public interface TVTimerWentOffAdapter {

    /**
     * @param listener the timer listener
     * @param event the timer event
     */
    public void transmitTimerEvent(Object listener, EventObject event);
}
