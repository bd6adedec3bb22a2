package com.philips.util.nativeevents;

/**
 * A queue of native events; NativeEventManager starts, stops and flushes all of them.
 */
public interface NativeEventQueue {

    /**
     * Starts processing the events of the queue.
     */
    public void start();

    /**
     * Stops processing; returns once processing has ended.
     */
    public void stop();

    /**
     * Drops the pending events of the queue.
     */
    public void flush();
}
