package com.philips.util.threadpool;

import com.philips.bluray.test.Assert;

import java.util.HashMap;
import java.util.Map;

/**
 * ThreadPoolManager lets clients get and manage <code>ThreadPool</code>s
 *
 */
public class ThreadPoolManager {

  /**
   * Created when the class loads, so getInstance needs no lock.
   */
  private static final ThreadPoolManager instance = new ThreadPoolManager();

  protected final Map threadPools;

  /**
   * Returns the ThreadPoolManager
   *
   * @return <code>the ThreadPoolManager</code>.
   */
  public static final ThreadPoolManager getInstance() {
    return instance;
  }

  private ThreadPoolManager() {
    threadPools = new HashMap();
  }

  /**
   * Returns a reference to the ThreadPool with the given name or creates a thread pool
   * when it doesn't exist already.
   *
   * @param name  a unique String identifier for the thread pool
   * @param numThreads  the number of Threads handling the work
   * @param flushQueueAtDestroy  when true the work queue is flushed before destroying the thread pool
   *                             when false the threadpool will be destroyed immediately, work in queue is not handled.
   * @return the <code>ThreadPool</code> associated with the given name.
   */
  public ThreadPool getThreadPool (String name, int numThreads, boolean flushQueueAtDestroy) {
    ThreadPool threadPool = null;
    // For all threadpools: serialized access
    synchronized (threadPools) {
      // Lookup is by name only. For an existing pool, numThreads and flushQueueAtDestroy are
      // ignored and the pool keeps its original settings.
      threadPool = (ThreadPool)threadPools.get (name);
      if (threadPool == null) {
        threadPool = new ThreadPoolImpl (name, numThreads, new WorkQueueImpl (name), flushQueueAtDestroy);
        threadPools.put (name, threadPool);
      }
    }
    return threadPool;
  }
  
  /** Removes the threadpool from the HashMap without destroying the threadpool 
   * itself. The threadpool is only non-existent and useless after the <code>
   * ThreadPool.destroy()</code> method has been called.
   * This method should be called in the destroy() method of the thread pool itself.
   */
  public void removeThreadPool (ThreadPool threadPool) {
    // For all threadpools: serialized access
    synchronized (threadPools) {
      String poolName = threadPool.getName();
      // Removal is keyed by the pool's name. The check fails when no pool of that name is
      // registered.
      Assert.check(threadPools.remove(poolName) != null,
        "Attempt to remove a hollow threadpool " + poolName);
    }
  }
  
  public int getSize() {
    // Read without holding the threadPools lock.
    return threadPools.size();
  }
}
