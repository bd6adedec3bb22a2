package org.bluray.media;

import java.util.EventObject;

/**
 * The angle change event provides information about when a video angle change occurs
 * in the JMF Player and the new angle value.  The purpose of this event is to allow a
 * Xlet application to update its user interface to match current video conditions.
 * Using this event in a Xlet application to perform
 * application-context dependent tasks may result in unexpected results and
 * should be avoided. This event has no <CODE>mediaTime</CODE>.
 */
public class AngleChangeEvent extends EventObject {

  private final int angle;
  
  /**
   * Called to instantiate a new angle change event object.
   * 
   * @param control The angle control that is posting this event.
   * @param currentAngle Number of the newly selected angle.
   */
  public AngleChangeEvent(AngleControl control, int currentAngle) {
    // EventObject rejects a null source with IllegalArgumentException.
    super(control);
    this.angle = currentAngle;
  }

  /**
   * Get the angle control that posted the event.
   * 
   * @return The angle control that posted the event.
   * 
   * @see java.util.EventObject#getSource()
   */
  public Object getSource() {
    // Returns the inherited source field, which is the AngleControl passed to the constructor.
    return source;
  }

  /**
   * Get the number of the newly selected angle.
   * 
   * @return The value of the angle.
   */
  public int getAngle() {
    return angle;
  }
  public String toString() {
    // For angle 2 this gives "org.bluray.media.AngleChangeEvent[source=<control>,angle=2]".
    return getClass().getName()+"[source="+source+",angle="+angle+"]";
  }
}
