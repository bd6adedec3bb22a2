package com.philips.util.listener;

import com.philips.bluray.logger.Log;
import com.philips.bluray.test.Assert;

import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;

/**
 *               implementation of 'Strategy Pattern', with its interface to
 *               decouple the EventManager from the Thread Model use case: this
 *               dispatcher dispatches the event to the listeners in the same
 *               thread as it was dispatched by the caller
 */
public class SameThreadDispatcher implements Dispatcher {

	private static final String ENT_NAME = SameThreadDispatcher.class.getName();
    /*
     * (non-Javadoc)
     *              Dispatch to all listeners.
     * @see Dispatcher#dispatch(Collection, EventObject, ListenerAdapter)
     */
    public boolean dispatch(Collection listeners, EventObject event,
            ListenerAdapter adapter) {
        // error check
        Assert.preCondition(listeners != null, "listeners == null");
        Assert.preCondition(event != null, "event == null");
        Assert.preCondition(adapter != null, "adapter == null");

        // Listeners are called in the collection's order, on the caller's thread.
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            try {
                // A Throwable from one listener is logged and swallowed, so the remaining
                // listeners still receive the event.
                adapter.transmitEvent((EventListener) it.next(), event);
            } catch (final Throwable rte) {
                Log.error(ENT_NAME, rte, "Error dispatching");
            }
        }
        // Always returns true.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see Dispatcher#cleanup()
     */
    public void cleanup() {

    }
}
