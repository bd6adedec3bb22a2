package com.philips.util.threadpool;

/**
 * One unit of work, run by a worker thread of a ThreadPool.
 */
public interface Work {

    public void doWork();
}
