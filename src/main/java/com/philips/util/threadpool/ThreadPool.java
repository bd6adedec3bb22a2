package com.philips.util.threadpool;

/**
 * A named set of worker threads that take their work from one WorkQueue.
 */
public interface ThreadPool {

    /**
     * @return the work queue of this pool
     */
    public WorkQueue getWorkQueue();

    /**
     * @return the name of this pool
     */
    public String getName();

    /**
     * Stops the worker threads.
     */
    public void destroy();
}
