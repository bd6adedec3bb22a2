package com.philips.util.nativeevents;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Manages native event queues.
 * All event queues are supposed to get registered automatically and
 * can then be started/stopped either all together or individually.
 *
 * A <code>NativeEventManager</code> is also a notification proxy for native event
 * initialization events. See <code>NativeListenerManager</code> for more details.
 */

public class NativeEventManager implements ListenerAdapter {

  private List             queues       = null;
  private boolean          initialized  = false;
  private static NativeEventManager instance = null;

  // List managers that are listening to initialization events
  private ListenerManager listenerManager;

  /**
   * Private constructor, to get singleton behaviour.
   */
  private NativeEventManager() {
    queues = new LinkedList();
    listenerManager = new PlainListenerManager(this);
  }

  /**
   * Returns the <code>NativeEventManager</code> instance.
   * @return The singelton instance.
   */
  public static synchronized NativeEventManager getInstance() {
    if (instance == null) {
      instance = new NativeEventManager();
      // init runs while the class lock is held. The listener manager was just created, so no
      // listener can be registered yet for the dispatch inside init.
      instance.init();
    }
    return instance;
  }

  /**
   * This must be called before any event queues are started.
   */
  public void init() {
    // Native init runs once per initialized cycle. Repeated calls from start or from clients do
    // nothing until destroy clears the flag.
    if (!initialized) {
      nativeInit();
      initialized = true;

      // Notify the listeners that the native layer has been initialized.
      listenerManager.dispatchEvent(new EventObject(new Object()));
    }
  }

  /**
   * Starts all the registered <code>NativeEventQueue</code>s,
   * initializing the manager first if needed.
   */
  public void start() {
    if (!initialized) {
      init();
    }
    // Queues start in registration order. Each start may create that queue's processing thread.
    for (Iterator iter = getQueues().iterator(); iter.hasNext();) {
      NativeEventQueue queue = (NativeEventQueue) iter.next();
      queue.start();
    }
  }

  /**
   * Stops all event queues.
   */
  public void stop() {
    // Each queue's stop joins its thread, so this returns only after every queue has stopped
    // processing.
    Iterator iter = queues.iterator();
    while (iter.hasNext()) {
      NativeEventQueue queue = (NativeEventQueue) iter.next();
      queue.stop();
    }
  }

  /**
   * Flushes all event queues.
   */
  public void flush() {
    Iterator iter = queues.iterator();
    while (iter.hasNext()) {
      NativeEventQueue queue = (NativeEventQueue) iter.next();
      queue.flush();
    }
  }

  /**
   * Clean up all resources.
   *
   * <br>This must be called after the manager and its queues have been stopped
   * and before the application exits.
   */
  public void destroy() {
    if (initialized) {
      // Queues are dropped without being stopped, so callers must stop them first. After destroy,
      // init can run again, but the queues created earlier are no longer registered.
      queues.clear();
      nativeDestroy();
      initialized = false;
    }
  }

  /**
   * Adds a queue to the list of known queues.
   *
   * @param queue The <code>NativeEventQueue</code> to add.
   */
  final void addQueue(NativeEventQueue queue) {
    // Called from the DefaultNativeEventQueue constructor. The LinkedList is not synchronized.
    queues.add(queue);
  }

  /**
   * Gets a <code>List</code> containing all of the event queues this manager knows.
   *
   * @return A <code>List</code> of event queues.
   */
  final List getQueues() {
    return queues;
  }

  private static native void nativeInit();

  private static native void nativeDestroy();

  /**
   * Adds a <code>NativeEventManager</code> listener.
   * Listeners are notified about initialization events in order to handle
   * late client listener registrations with different native event implementations.
   * @param listener The listener to add.
   */
  public void addListener(NativeEventManagerListener listener) {
    listenerManager.addListener(listener);
  }

  /**
   * Every dispatched event is treated as initialization. The cast holds because addListener
   * accepts only NativeEventManagerListener.
   */
  public void transmitEvent(EventListener listener, EventObject event) {
    ((NativeEventManagerListener)listener).nativeEventManagerInitialized();
  }
}
