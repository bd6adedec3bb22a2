package com.philips.bluray.application.util;

/**
 * The ReadersWriter class helps to read and write the objects in a thread
 * safety way. It is also convenient to change the code from single thread to
 * multiple threads.
 */
public class ReadersWriter {
  /** Number of active readers. */
  private int activeReaders = 0;
  private int waitingWriters = 0;
  private int waitingPriorityWriters = 0;
  private boolean activeWriter = false;

  /**
   * Checks if a writer currently holds the writing ownership.
   * 
   * @return <code>true</code> If a writer has the ownership.
   */
  public boolean isWriter() {
    return activeWriter;
  }

  /**
   * Lock and read an object.
   * 
   * @exception ConcurrentLockException
   *              if interrupted while waiting for the lock.
   */
  public synchronized void readLock() {
    // Readers wait only while a writer is active. Writers that are still waiting do not hold back
    // new readers.
    while (activeWriter) {
      try {
        this.wait();
      } catch (InterruptedException e) {
        // The lock was not taken on interrupt, so the caller must not call readUnlock.
        throw new ConcurrentLockException("read lock interrupted in thread");
      }
    }
    activeReaders++;
  }

  /**
   * Unlock this reader.
   */
  public synchronized void readUnlock() {
    activeReaders--;
    // Only writers wait for readers to drain, so waking is needed only when the last reader
    // leaves.
    if (activeReaders == 0) {
      this.notifyAll();
    }
  }

  /**
   * Lock and write an object.
   * 
   * @exception ConcurrentLockException
   *              if interrupted while waiting for the lock.
   */
  public synchronized void writeLock() {
    while (activeWriter || activeReaders != 0) {
      try {
        this.wait();
      } catch (InterruptedException e) {
        throw new ConcurrentLockException("write lock interrupted in thread");
      }
    }
    activeWriter = true;
  }

  /**
   * Unlock this writer.
   */
  public synchronized void writeUnlock() {
    activeWriter = false;
    // Wakes readers and writers alike. Each one rechecks its loop condition before proceeding.
    this.notifyAll();
  }

  public static class ConcurrentLockException extends RuntimeException {
    public ConcurrentLockException() {
      super();
    }

    public ConcurrentLockException(String msg) {
      super(msg);
    }
  }
}
