package com.philips.util.listener;

import com.philips.bluray.test.Assert;
import com.philips.util.threadpool.ThreadPool;
import com.philips.util.threadpool.Work;

import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;

/**
 *               implementation of'Strategy Pattern', with its interface to
 *               decouple the EventManager from the Thread Model use case: this
 *               dispatcher puts the work in the workQueue of the thread pool.
 */
public abstract class ThreadPoolDispatcher implements Dispatcher {

    /**
     * Binds one listener, event and adapter so that each listener becomes a separate queued job.
     */
    class WorkUnit implements Work {

        private EventListener listener = null;

        private ListenerAdapter adapter = null;

        private EventObject event = null;

        WorkUnit(EventListener listener, EventObject event,
                ListenerAdapter adapter) {

            this.listener = listener;
            this.adapter = adapter;
            this.event = event;

        }

        /*
         * (non-Javadoc)
         * 
         * @see Work#doWork()
         */
        public void doWork() {

            // Runs later, on a pool thread, not on the thread that called dispatch.
            adapter.transmitEvent(listener, event);

        }

    } // class WorkUnit

    /**
     * Abstract: no cleanup() is given here, so subclasses supply it.
     */
    protected ThreadPool pool = null;

    /**
     * Creates a dispatcher that uses the given ThreadPool to dispatch the events.
     * 
     * @param pool thread pool used to dispatch the events
     */
    public ThreadPoolDispatcher(ThreadPool pool) {
        this.pool = pool;
    }

    /*
     * (non-Javadoc) Dispatch to all listeners.
     * 
     * @see Dispatcher#dispatch(Collection, EventObject, ListenerAdapter)
     */
    public boolean dispatch(Collection listeners, EventObject event,
            ListenerAdapter adapter) {

        // error check
        Assert.preCondition(listeners != null, "listener == null");
        Assert.preCondition(event != null, "event == null");
        Assert.preCondition(adapter != null, "adapter == null");

        // Queues one work unit per listener and returns before any listener has been called. The
        // result is always true.
        for (Iterator iter = listeners.iterator(); iter.hasNext();) {
            dispatch((EventListener) iter.next(), event, adapter);

        }
        return true;
    }

    /**
     * Places the event on the queue of the thread pool for the event to be
     * handled later.
     * 
     * @param listener listener to dispatch to
     * @param event event to dispatch
     * @param adapter listener adapter
     */
    protected void dispatch(EventListener listener, EventObject event,
            ListenerAdapter adapter) {
        WorkUnit workUnit = new WorkUnit(listener, event, adapter);
        // Nothing here orders deliveries across work units. Their order and threads depend on the
        // pool's work queue.
        pool.getWorkQueue().addWork(workUnit);
    }
}
