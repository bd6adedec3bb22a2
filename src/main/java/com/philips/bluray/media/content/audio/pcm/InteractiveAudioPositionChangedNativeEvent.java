package com.philips.bluray.media.content.audio.pcm;

import java.util.EventObject;

public class InteractiveAudioPositionChangedNativeEvent extends EventObject 
{
  /**
   * The position reported by the native layer.
   */
  private final long fPosition;
    
  /**
   * The id associated with this event.
   */
  private final int id;
    
  
	
  /**
   * Constructs a InteractiveAudioPositionChanged native event.
   * @param source the source of the event
   * @param position the position value of the event
   * @param id the id associated with the event
   */
  public InteractiveAudioPositionChangedNativeEvent(Object source, long position, int id)
  {
    super(source);
    
    this.fPosition = position;
    this.id = id;
  }
  
  
  /**
   * Returns a position field associated with this event.
   * @return a position field associated with this event
   */
  public long getPosition()
  {
    return fPosition;
  }
  
  
  /**
   * Returns a id data field associated with this event.
   * @return a id field associated with this event
   */
  public int getId()
  {
    return id;
  }

  
  /**
   * Returns a descriptive string for the event.
   * Useful for debugging purposes
   * @return a String describing the event
   */
  public String toString()
  {
    return new StringBuffer().append("InteractiveAudioPositionChangedNativeEvent[position=").append(fPosition).append(", id=").append(id).append("]").toString();
  }
}
