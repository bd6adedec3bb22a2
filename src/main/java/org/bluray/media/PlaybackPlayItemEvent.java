package org.bluray.media;

import java.util.EventObject;

/**
 * This event can be sent when a different play item is reached in
 * the playlist.
 */
public class PlaybackPlayItemEvent extends EventObject {

  /**
   * The playback play item
   */
  private final int playItem;

  /**
   * Constructor.
   * @param control The PlaybackControl object that posted this event.
   * @param newPlayItem The new play item.
   */
  public PlaybackPlayItemEvent(PlaybackControl control, int newPlayItem) {
    // EventObject rejects a null control with IllegalArgumentException.
    super(control);
    playItem = newPlayItem;
  }

  /**
   * Gets the new playlist item.
   * @return The play item number.
   */
  public int getPlayItem() {
    return playItem;
  }

  public String toString() {
    // For play item 1 this gives
    // "org.bluray.media.PlaybackPlayItemEvent[source=<control>,playItem=1]".
    return getClass().getName() + "[source=" + source +
	   				",playItem=" + playItem +
	   				 "]";
  }
}
