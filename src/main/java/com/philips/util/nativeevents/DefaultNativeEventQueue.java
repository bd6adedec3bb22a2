package com.philips.util.nativeevents;

/**
 * Default <code>NativeEventQueue</code> implementation.
 * It relies on the operating system to provide the native implementation.
 *
 */
public class DefaultNativeEventQueue implements NativeEventQueue, Runnable {
  // Index of the corresponding native queue.
  private int queueTableIndex = 0;

  private Thread thread;

  /* Processes the events of the native queue. */
  public synchronized void run() {
    // nativeProcess runs on this queue's own thread. Because run is synchronized, the instance
    // lock is held for as long as native processing lasts.
    nativeProcess(queueTableIndex);
  }

  /**
   * Constructor.
   * Gets the C++ event queue table index for the queue and
   * registers the queue with the <code>NativeEventManager</code>.
   *
   * @param queueTableIndex The index of the corresponding native queue.
   */
  public DefaultNativeEventQueue(int queueTableIndex) {
    this.thread = null;
    this.queueTableIndex = queueTableIndex;

    // Every queue registers itself while it is being built, so NativeEventManager's start, stop
    // and flush reach it. The first getInstance call also runs the native init.
    NativeEventManager.getInstance().addQueue(this);
  }

  public void start() {
    // The native side is started on every call, but the Java thread is created only once while
    // none exists.
    nativeStart(queueTableIndex);

    if (null == thread) {
      thread = new Thread(this, this.getClass().getName());
      thread.start();
    }
  }

  public void stop() {
    nativeStop(queueTableIndex);

    try {
      // Blocks until nativeProcess returns on the worker thread. Clearing thread lets a later
      // start create a new one; if the join is interrupted, thread stays set.
      thread.join();
      thread = null;
    } catch (InterruptedException ex) {
      ex.printStackTrace();
    }
  }

  public void flush() {
    nativeFlush(queueTableIndex);
  }

  private static native void nativeStart(int queueTableIndex);

  private static native void nativeStop(int queueTableIndex);

  private static native void nativeFlush(int queueTableIndex);

  private static native void nativeProcess(int queueTableIndex);

  private static final native void initIDs();

  static {
    // Native IDs are set up once when the class loads, before any other native method of this
    // class can run.
    initIDs();
  }
}
