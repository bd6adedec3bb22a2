/*
 * Delivers a user event to exclusive listener registrations, those with both a client and a
 * listener, through its parent class's thread pool.
 */
package com.philips.bluray.event;

import com.philips.bluray.logger.Log;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ThreadPoolDispatcher;
import com.philips.util.threadpool.ThreadPool;

import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;

public class ExclusiveUserEventDispatcher extends ThreadPoolDispatcher {

    final String ENTNAME = getClass().getName();

    public ExclusiveUserEventDispatcher(final ThreadPool threadPool) {
        super(threadPool);
    }

    /**
     * Hands the event to each entry in order but returns false at the first entry that is not an
     * exclusive listener. Entries before that point have already received the event. Returns true,
     * which ends the chain, only when every entry qualified.
     */
    public boolean dispatch(final Collection l, final EventObject event, final ListenerAdapter a) {

        if (l == null || l.isEmpty()) {
            return false;
        }

        final Iterator iter = l.iterator();
        while (iter.hasNext()) {
            final UserEventListenerProxy listener = (UserEventListenerProxy) iter.next();
            if (listener.isExclusive() && !listener.isAWT()) {
                Log.debug(ENTNAME, "dispatch(listener=" + listener.getListener() + ", event=" + event + ")");
                super.dispatch(listener.getListener(), event, a);
            } else {
                return false;
            }
        }
        return true;
    }

    public void cleanup() {}
}
