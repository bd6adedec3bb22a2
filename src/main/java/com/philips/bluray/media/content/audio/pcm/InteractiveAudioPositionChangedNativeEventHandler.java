package com.philips.bluray.media.content.audio.pcm;

import com.philips.util.nativeevents.NativeEventHandler;

public class InteractiveAudioPositionChangedNativeEventHandler extends NativeEventHandler
{
  /**
   * Called to propagate native position changed events to the registered listeners.
   * @param position the position value of the event
   * @param id the id associated with the event
   */
  public final void postEvent(int position, int id)
  {
    InteractiveAudioPositionChangedNativeEvent event = new InteractiveAudioPositionChangedNativeEvent(this, position, id);
    
    getListenerManager().dispatchEvent(event);
  }
  
  
  /*
   * Implements abstract super method.
   */
  protected String getNativeEventName()
  {
    return "media_interactiveAudioPositionChanged";
  }
}
