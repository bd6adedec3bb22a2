package com.philips.util.listener;

/**
 * Listeners are called on the thread that dispatches the event.
 */
public class SameThreadPolicy implements DispatchPolicy {

    private static final SameThreadPolicy instance = new SameThreadPolicy();

    /**
     * The dispatcher keeps no state, so all managers share it.
     */
    private final Dispatcher dispatcher = new SameThreadDispatcher();

    private SameThreadPolicy() {
    }

    public static DispatchPolicy getInstance() {
        return instance;
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }
}
