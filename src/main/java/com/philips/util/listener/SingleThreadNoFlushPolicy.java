package com.philips.util.listener;

import com.philips.util.threadpool.ThreadPool;
import com.philips.util.threadpool.ThreadPoolManager;

/**
 * Each listener manager gets its own pool of one thread, so its events arrive in order and apart
 * from the dispatching thread. Work still queued when the last listener leaves is not flushed.
 */
public class SingleThreadNoFlushPolicy implements DispatchPolicy {

    private static final SingleThreadNoFlushPolicy instance = new SingleThreadNoFlushPolicy();

    /**
     * Makes the pool names unique; ThreadPoolManager looks pools up by name.
     */
    private static int poolCount = 0;

    private SingleThreadNoFlushPolicy() {
    }

    public static DispatchPolicy getInstance() {
        return instance;
    }

    public Dispatcher getDispatcher() {
        String name;
        synchronized (instance) {
            name = "SingleThreadNoFlush-" + (poolCount++);
        }
        return new SingleThreadDispatcher(ThreadPoolManager.getInstance().getThreadPool(name, 1, false));
    }

    /**
     * Dispatcher over a pool of one thread; cleanup gives the pool up.
     */
    static class SingleThreadDispatcher extends ThreadPoolDispatcher {

        SingleThreadDispatcher(ThreadPool pool) {
            super(pool);
        }

        public void cleanup() {
            ThreadPoolManager.getInstance().removeThreadPool(pool);
            pool.destroy();
        }
    }
}
