package com.philips.util.threadpool;

import com.philips.bluray.logger.Log;

/**
 * implementation of a ThreadPool
 *
 *
 */
public class ThreadPoolImpl implements ThreadPool {

    private String name;
    private volatile WorkQueue workQueue = null;
    private Thread[] threads; // worker thread array
    /**
     * Worker ids come from this counter and run from 0 to n-1 in creation order. It is never
     * reset.
     */
    private int threadCounter = 0; // counts only the worker threads and not the thread group
  
    private boolean flushQueueAtDestroy;

    // when this flag is set the pool destruction process
    // in the worker thread is started.
    private volatile boolean flaggedToStop = false;
  
    /**
     * All worker threads will be belong to this thread group.
     * The worker thread group itself will be a member of the parentThreadGroup.
     */
    private static final ThreadGroup parentThreadGroup = new ThreadGroup("ParentXletThreadGroup");
  
    
    /**
     * Constructs a ThreadPool
     *
     * @param name the name of this ThreadPool
     * @param threadCount the number of threads to create
     */
    
     ThreadPoolImpl(String name, int threadCount, WorkQueue workQueue, boolean flushQueueAtDestroy) {
        this.name = name;
        this.workQueue = workQueue;
        this.flushQueueAtDestroy = flushQueueAtDestroy;
        // Workers start taking work from the queue while the constructor is still running.
        createThreads(threadCount);
    }
  
    /**
     * @return the work queue associated with this thread pool.
     */
    
    public WorkQueue getWorkQueue() {
        return workQueue;
    }
  
    /**
     * Gets the name of the thread pool.
     *
     * @return the name of the threadpool
     */
    
    public String getName() {
        return name;
    }
  
    /**
     * Destroys the ThreadPool, either immediately or by flagging the
     * worker threads to stop once no more work is available.
     */
    public void destroy() {
  
        // With flushQueueAtDestroy, workers wait for work without a timeout, so they are stopped
        // directly here. Otherwise the flag is picked up by a worker whose one-second poll returns
        // NOWORK.
        if (flushQueueAtDestroy) {  // block the current thread (probably will be the a worker thread)
            destroyThreads();
        } else {  // do not block the current thread (probably it is a client thread)
            flaggedToStop = true;
        }
    }
   
    public String toString() {
        return getName();
    }

    /**
     * Does nothing every thread pool is already initialized when instantiated
     */
    public static void init() {}
  
    /**
     * Creates the worker Threads and then starts them.
     */
    private void createThreads(int maxThreads) {
   
        threads = new Thread[maxThreads];
        ThreadGroup threadGroup = new ThreadGroup(parentThreadGroup, "Thread-pool");
   
        for (int i = 0; i < maxThreads; i++) {
            // The constructor's "Idle" name is replaced below by "j-WorkerThr-i". That name stays
            // until the thread finishes its first work unit.
            Thread thr = new WorkerThread(threadGroup);
     
            thr.setName("j-WorkerThr-" + i);
            // Daemon workers do not keep the JVM alive.
            thr.setDaemon(true);
            thr.start();

            // The thread is stored only after it has started, so it is already running when it
            // lands in the array.
            threads[i] = thr;
        }
    }
         
    /**
     * Shutdown all the threads in thread pool
     * <BR>
     * This shutdown will be attempted immediately.
     */
    private synchronized void destroyThreads() {
        
        // set workQueue to null so that all the worker threads waiting for work now go on to destroy themselves.
        workQueue = null;
            
        // nullify threads
        if (threads != null) {
            // workQueue is already null, so workers leave their inner loop after the current
            // request. Each is interrupted and dropped. A second call finds threads null and only
            // clears workQueue again.
            for (int i = 0; i < threads.length; i++) {
                threads[i].interrupt();
                threads[i] = null;
            }
            threads = null;
        }            
    }
    
    /**
     * WorkerThread Class
     */
    class WorkerThread extends Thread {
        private int threadId = 0;
        private StringBuffer workerThreadName = new StringBuffer();
        private boolean flagToDestroyThreads = false;
        
        WorkerThread(ThreadGroup threadGroup) {

            super(threadGroup, "worker");

            // Only createThreads, running on one thread, builds workers, so ids are handed out in
            // sequence.
            this.threadId = threadCounter;
            threadCounter++;
            
            String threadName = composeWorkerThreadName("Idle");
            setName(threadName);            
        }

        public void run () {        
            Work work = null;
      
            while (true) {
                try {
                    // The loop ends once destroyThreads sets workQueue to null. A concurrent null
                    // is also caught as NullPointerException below.
                    while (workQueue != null) {
               
                        try {
                            if (flushQueueAtDestroy) {  // if true, do an infinite wait until getting a work unit                            
                                work = workQueue.requestWork();
                            } else {   // wait until getting a work unit or an elapse of one second.
                                work = workQueue.requestWork(1000);
                            }
                        } catch (NullPointerException ignored ){ // the work queue may be set to null concurrently by destroyThreads()
                        }
                
                        // work is reset after each unit. A null here means requestWork returned
                        // nothing or the queue vanished, and either way the worker ends.
                        if (work == null ) {
                            break;
                        } else if (work == WorkQueue.NOWORK) {
                            // NOWORK means no work arrived in time. After destroy has flagged the
                            // pool, the first worker to see it tears down the whole pool.
                            if (!flaggedToStop) {
                                continue;  // wait for more work
                            } else {  // only for immediate destroy 
                                flagToDestroyThreads = true;
                                break;
                            }                  
                        }
               
                        String threadName = composeWorkerThreadName("Active");
                        setName(threadName);
               
                        try {
                            // Any Throwable from a work unit is logged, so one failing unit does
                            // not kill the worker.
                            work.doWork();
                        
                        } catch (Throwable ex) {
                            Log.error(getClass().getName(), ex, "An error occurred in a WorkerThread");
                        }
               
                        threadName = composeWorkerThreadName("Idle");
                        setName(threadName);
                        work = null;
                    } // end while-loop
                } catch (Throwable ex) {
                    // Errors outside doWork, such as renaming, restart the outer loop. The worker
                    // keeps running.
                    work = null;
                    Log.error(getClass().getName(), ex, "An error occurred in a work unit");
                    continue;
                }
                
                // destroyThreads also interrupts the calling worker itself.
                if (flagToDestroyThreads) {
                    destroyThreads();
                }
                break;
            }
        }
  
        private String composeWorkerThreadName(String stateStr) {
    
            // Each worker reuses its own buffer. It is only used from that worker's thread, apart
            // from the constructor.
            workerThreadName.setLength(0); // clear existing 
            workerThreadName.append("name: ").append(name);
            workerThreadName.append("; id: ").append(threadId);
            workerThreadName.append("; p: ").append(getPriority());
            workerThreadName.append("; state: ").append(stateStr);
    
            return workerThreadName.toString();
        }
    }
}
