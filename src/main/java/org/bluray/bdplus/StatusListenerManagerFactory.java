/*
 * Lazily builds one shared NativeListenerManager pairing StatusNativeEventHandler with an adapter
 * that forwards each StatusEvent to the Status inner native listener, which re-dispatches to xlet
 * listeners.
 */
package org.bluray.bdplus;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

class StatusListenerManagerFactory implements ListenerManagerFactory
{
  private static ListenerManagerFactory instance =
      new StatusListenerManagerFactory();

  private ListenerManager listenerManager = null;

  private StatusListenerManagerFactory()
  {
  }

  public static ListenerManagerFactory getInstance()
  {
    return instance;
  }

  /**
   * Synchronized so concurrent first calls create only one manager; later calls return that same
   * instance.
   */
  public synchronized ListenerManager getListenerManager()
  {
    if (listenerManager == null)
    {
      listenerManager = new NativeListenerManager(new StatusNativeEventHandler(),
                                                  new StatusListenerAdapter());
    }

    return listenerManager;
  }

  final static class StatusListenerAdapter implements ListenerAdapter {
	  /**
	   * The casts require every listener here to be a Status.StatusNativeListener and every event
	   * a StatusEvent.
	   */
	  public void transmitEvent(EventListener listener, EventObject eventObject) {
		((Status.StatusNativeListener) listener).registerChange((StatusEvent) eventObject);
	  }
  }
}
