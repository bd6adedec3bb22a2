/*
 * Receives native register-change notifications, wraps each register number in a StatusEvent and
 * dispatches it through its listener manager.
 */
package org.bluray.bdplus;

import com.philips.util.nativeevents.NativeEventHandler;

class StatusNativeEventHandler extends NativeEventHandler {

  /**
   * Posts a status event to the listener(s).
   */
  final public void postEvent(int message, int register) {
	  StatusEvent evt = new StatusEvent(this, register);
      getListenerManager().dispatchEvent(evt);
  }

  protected String getNativeEventName() {
    return "misc_registerChange";
  }
}
