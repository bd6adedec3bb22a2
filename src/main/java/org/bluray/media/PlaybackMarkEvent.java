package org.bluray.media;

import java.util.EventObject;

/**
 * This class supplies an event fired when a chapter mark is reached in
 * the current playlist.
 */
public class PlaybackMarkEvent extends EventObject {

  /**
   * The playback chapter mark.
   */
  private final int mark;

  /**
   * Constructor
   * @param control The PlaybackControl object that posted this event.
   * @param chapterMark The new chapter mark.
   */
  public PlaybackMarkEvent(PlaybackControl control, int chapterMark) {
    // EventObject rejects a null control with IllegalArgumentException.
    super(control);
    mark = chapterMark;
  }

  /**
   * Gets the new chapter mark.
   * @return The mark number.
   */
  public int getMark() {
    return mark;
  }

  public String toString() {
    // For mark 3 this gives "org.bluray.media.PlaybackMarkEvent[source=<control>,mark=3]".
    return getClass().getName() + "[source=" + source +
	   				",mark=" + mark +
	   				 "]";
  }
}
