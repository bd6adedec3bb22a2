/*
 * Delivers a user event to every non-exclusive listener through its parent class's thread pool. It
 * never reports the event as consumed, so dispatchers after it in the chain still run.
 */
package com.philips.bluray.event;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ThreadPoolDispatcher;
import com.philips.util.threadpool.ThreadPool;

import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;

public class UserEventDispatcher extends ThreadPoolDispatcher {

    public UserEventDispatcher(final ThreadPool threadPool) {
        super(threadPool);
    }

    /**
     * Exclusive entries are skipped rather than ending the loop; an empty collection does nothing.
     */
    public boolean dispatch(final Collection l, final EventObject e, final ListenerAdapter a) {
        if (l == null) {
            return false;
        }
        final Iterator iter = l.iterator();
        while (iter.hasNext()) {
            final UserEventListenerProxy listener = (UserEventListenerProxy) iter.next();
            if (!listener.isExclusive()) {
                super.dispatch(listener.getListener(), e, a);
            }
        }
        return false;
    }

    public void cleanup() {}
}
