package com.philips.util.threadpool;

/**
 * Queue of work units shared by the worker threads of a pool.
 */
public interface WorkQueue {

    /**
     * Returned by requestWork(long) when no work arrived in time; compare with ==.
     */
    public static final Work NOWORK = new Work() {
        public void doWork() {
        }
    };

    /**
     * Waits until work is available.
     *
     * @return the next work unit, or null when the waiting thread is shut down (interrupted)
     */
    public Work requestWork();

    /**
     * Waits at most timeout milliseconds for work.
     *
     * @param timeout the time to wait in milliseconds
     * @return the next work unit, NOWORK on timeout, or null when the waiting thread is shut down
     */
    public Work requestWork(long timeout);

    /**
     * Appends a work unit and wakes a waiting worker.
     *
     * @param work the work to add
     */
    public void addWork(Work work);
}
