package com.philips.bluray.media.content.audio.pcm;

import java.util.EventListener;

public interface InteractiveAudioPositionChangedNativeEventListener extends EventListener 
{
  /**
   * This method is called to propagate nativeEvents occurred.
   * @param event the nativeEvent
   */
  void positionChanged(InteractiveAudioPositionChangedNativeEvent event);
}
