package org.bluray.media;

import java.util.EventObject;

/**
 * Event posted by a UOMaskTableControl when the UO Mask position changes.
 */
public class UOMaskedEvent extends EventObject {

  /**
   * The (new) UO Mask Position value.
   */
  private final int position;

  /**
   * Called to instantiate a new UO Mask Position change event object.
   * @param control The UOMaskTableControl object that posted this event.
   * @param UOMaskPosition The new UO Mask position.
   * @throws IllegalArgumentException if control is null.
   */
  public UOMaskedEvent(UOMaskTableControl control, int UOMaskPosition) {
    // EventObject throws IllegalArgumentException when control is null, as documented above.
    super(control);
    this.position = UOMaskPosition;
  }

  /**
   * Gets the new UO Mask Position.
   *
   * @return <code>int</code> the UO Mask position.
   */
  public int getUOMaskPosition() {
    return position;
  }

  public String toString() {
    // For position 5 this gives "org.bluray.media.UOMaskedEvent[source=<control>,position=5]".
    return getClass().getName() + "[source=" + source +
	   				",position=" + position +
	   				 "]";
  }
}
