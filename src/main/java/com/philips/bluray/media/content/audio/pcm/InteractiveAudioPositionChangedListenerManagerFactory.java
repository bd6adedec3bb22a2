/*
 * Provides one shared ListenerManager for interactive audio position change events. The singleton
 * factory builds a NativeListenerManager once, pairing the position-changed native event handler
 * with an adapter that passes each dispatched event to a listener. Callers get the factory through
 * getInstance and then the manager through getListenerManager, which returns the same manager
 * every time.
 */
package com.philips.bluray.media.content.audio.pcm;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.ListenerManagerFactory;
import com.philips.util.nativeevents.NativeListenerManager;

import java.util.EventListener;
import java.util.EventObject;

public final class InteractiveAudioPositionChangedListenerManagerFactory implements ListenerManagerFactory 
{
  // allocate the factory
  private static ListenerManagerFactory instance = new InteractiveAudioPositionChangedListenerManagerFactory();
    
  // store the listener manager for reuse
  private ListenerManager listenerManager = null;
    
  /**
   * private constructor
   */
  private InteractiveAudioPositionChangedListenerManagerFactory()
  {
    // allocate the listener manager
    listenerManager = new NativeListenerManager(new InteractiveAudioPositionChangedNativeEventHandler(), new ListenerAdapter() 
                                                {
                                                  // Both casts assume the manager only holds
                                                  // position-changed listeners and events; any other
                                                  // listener or event type would throw
                                                  // ClassCastException here.
                                                  public void transmitEvent(EventListener listener, EventObject event) 
                                                  {
                                                    ((InteractiveAudioPositionChangedNativeEventListener) listener).positionChanged((InteractiveAudioPositionChangedNativeEvent) event);
                                                  }
                                                });
  }
  

  /**
   * Returns the single instance of this factory.
   * @return the single instance of this factory
   */
  public static final ListenerManagerFactory getInstance()
  {
    // The instance is created in the static initializer, so the private constructor and its
    // manager are built exactly once, when the class loads.
    return instance;
  }
    
    
  /*
   * Implements ListenerManagerFactory.
   */
  public synchronized ListenerManager getListenerManager()
  {
    return listenerManager;
  }
}
