package org.bluray.media;

import java.util.EventObject;

/*
 * This event is posted to the listener to inform that the Picture-in-Picture (PiP) status has changed.
 */
public class PiPStatusEvent extends EventObject {

  /**
   * The (new) status value.
   */
  private final boolean available;

  /**
   * Called to instantiate a new PiP status change event object.
   * @param pipAvailable <code>true</code> if and only if PiP is available.
   * @param control The PiPControl object that posted this event.
   * @throws IllegalArgumentException if control is null.
   */
  public PiPStatusEvent(boolean pipAvailable, PiPControl control) {
    // EventObject throws IllegalArgumentException when control is null, as documented above.
    super(control);
    this.available = pipAvailable;
  }

  /**
   * Gets the Picture-in-Picture status.
   * @return <code>true</code> if PiP is available, <code>false</code> otherwise.
   */
  public boolean isPiPAvailable() {
    return available;
  }

  public String toString() {
    // For an available PiP this gives
    // "org.bluray.media.PiPStatusEvent[source=<control>,available=true]".
    return getClass().getName() + "[source=" + source +
	   				",available=" + available +
	   				 "]";
  }
}
