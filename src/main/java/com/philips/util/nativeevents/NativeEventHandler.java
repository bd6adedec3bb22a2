package com.philips.util.nativeevents;

import com.philips.util.listener.ListenerManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for <code>NativeEventHandlers</code>.
 * Keeps track of event names.
 */

public abstract class NativeEventHandler {
  // All the event names in use (events that might be "in use" using the ListenerManager but DO NOT have a name
  // ARE NOT recorded here)
  private static final List nativeEventNames = new ArrayList();

  // The listener manager monitoring this NativeEventHandler. This one is set by the ListenerManager itself when added
  private ListenerManager listenerManager = null;

  /**
   * Constructor.
   */
  protected NativeEventHandler() throws IllegalStateException {
    // This is called from the base constructor, so subclass field initializers have not run yet.
    // The returned name must not depend on them.
    String name = this.getNativeEventName();
    if (null != name) {
      // Names are unique across all handlers in the JVM and are never removed. A second handler
      // with the same name always throws, even after the first is disabled. A null name skips the
      // check.
      synchronized (nativeEventNames) {
        if (nativeEventNames.contains(name)) {
          throw new IllegalStateException("A NativeEventHandler with the same event name '"+ name+ "' has already been registered");
        }
        nativeEventNames.add(name);
      }
    }
  }

  /**
   * Enables the event. This uses reflection to look up the <code>postEvent</code>
   * method this instance is supposed to have defined.
   */
  public void enableEvent() {
    Method[] methodList = getClass().getMethods();
    for (int i = 0; i < methodList.length; i++) {
      // Only the first public method named postEvent is passed on. If there are overloads,
      // getMethods gives no fixed order. If there is no such method, nothing is enabled and
      // nothing is reported.
      if ("postEvent".equals(methodList[i].getName())) {
        nativeEnableEvent(getNativeEventName(), this, methodList[i]);
        break;
      }
    }
  }

  /**
   * Enables the event. This uses reflection to look up the <code>postEvent</code>
   * method the given object is supposed to have defined.
   * @param objectName
   * @param objectToPostEventsTo
   */
  public static void enableEvent(String objectName, Object objectToPostEventsTo) {
    Method[] methodList = objectToPostEventsTo.getClass().getMethods();
    for (int i = 0; i < methodList.length; i++) {
      if ("postEvent".equals(methodList[i].getName())) {
        // This does the same lookup on an arbitrary object, keyed by objectName instead of a
        // handler's event name.
        nativeEnableEvent(objectName, objectToPostEventsTo, methodList[i]);
        break;
      }
    }
  }

  public void disableEvent() {
    nativeDisableEvent(getNativeEventName());
  }

  public static void disableEvent(String eventName) {
    nativeDisableEvent(eventName);
  }

  /**
   * Set the <code>ListenerManager</code> for this event. This should be used
   * only by <code>ListenerManager</code> implementations.
   *
   * @param listenerManager The manager to set.
   */
  public void setListenerManager(ListenerManager listenerManager) {
    this.listenerManager = listenerManager;
  }

  /**
   * Get the <code>ListenerManager</code> for this event. This should be
   * used only by the native event manager.
   *
   * @return The listener manager.
   */
  public ListenerManager getListenerManager() {
    return listenerManager;
  }

  /**
   * Needs to be implemented to return the name of the event.
   * @return The event name.
   */
  protected abstract String getNativeEventName();

  private static native void nativeEnableEvent(String eventName,
      Object objectPostEventMethodIsIn, Method postEventMethod);

  private static native void nativeDisableEvent(String eventName);
}
