package com.philips.util.nativeevents;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.PlainListenerManager;

import java.util.EventListener;

/**
 * <code>ListenerManager</code> intended for registering client listeners on native events.
 * Takes care that the native event is enabled while listeners are registered and
 * disabled when the last listener is removed.
 *
 */

public class NativeListenerManager extends PlainListenerManager
                                   implements NativeEventManagerListener {
  private NativeEventHandler nativeEventHandler = null;

  /**
   * Constructor.
   * Associates a <code>NativeEventHandler</code> with this manager,
   * i.e. registers with the <code>NativeEventManager</code>
   * @param nativeEventHandler The <code>NativeEventHandler</code> to associate with.
   * @param adapter The <code>ListenerAdapter</code> to use.
   */
  public NativeListenerManager(NativeEventHandler nativeEventHandler, ListenerAdapter adapter) {
      super(adapter);
      // The handler is linked back to this manager before this manager subscribes to
      // initialization events.
      nativeEventHandler.setListenerManager(this);
      this.nativeEventHandler = nativeEventHandler;
      // This may trigger the manager's first init. Listeners added before a later native init are
      // re-enabled through nativeEventManagerInitialized.
      NativeEventManager.getInstance().addListener(this);
  }

  /**
   * Adds a new listener and enables the native event.
   * A <code>NativeEventHandler</code> must be set before calling this method.
   * @param listener The listener to add.
   */
  public void addListener(EventListener listener) {
      // The inherited listenerList lock makes adding plus enabling atomic with respect to removing
      // plus disabling.
      synchronized (listenerList) {
          super.addListener(listener);
          // This is always true after an add, so enableEvent runs on every add, not only the
          // first.
          if (hasListeners()) {
              this.nativeEventHandler.enableEvent();
          }
        }
    }

  /**
   * Removes a listener and disables the native event if this is the last listener.
   * A <code>NativeEventHandler</code> must be set before calling this method.
   * @param listener
   */
  public void removeListener(EventListener listener) {
      synchronized (listenerList) {
          super.removeListener(listener);
          // The native event is disabled only when the last listener is gone.
          if (!hasListeners()) {
              this.nativeEventHandler.disableEvent();
          }
      }
  }

  /**
   * Called by the corresponding <code>NativeEventManager</code> when
   * initialized. Re-enables the native event if listeners were
   * registered before the initialization.
   *
   */
  public void nativeEventManagerInitialized() {
      synchronized (listenerList) {
          // Re-enables the event after native init for listeners that registered before it.
          if (hasListeners()) {
              this.nativeEventHandler.enableEvent();
          }
      }
  }
}
