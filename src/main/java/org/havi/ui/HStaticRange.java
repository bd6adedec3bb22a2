package org.havi.ui;

import com.philips.bluray.logger.Log;

import java.awt.Dimension;

/**
 * Static range whose value is always clamped into minimum..maximum. In scrollbar behavior the
 * thumb offsets narrow that span.
 */
public class HStaticRange extends HVisible implements HNoInputPreferred, HOrientable
{
  private static HRangeLook defaultLook = new HRangeLook();

  private static final int DEFAULT_MINIMUM       = 0;
  private static final int DEFAULT_MAXIMUM       = 100;

  private int minimum = DEFAULT_MINIMUM;
  private int maximum = DEFAULT_MAXIMUM;

  private int orientation = ORIENT_LEFT_TO_RIGHT;

  private int value = 0;

  private int minOffset = 0;
  private int maxOffset = 0;

  private int behavior = SLIDER_BEHAVIOR;

  /** Record of changes to HVisible's display attributes */
  private final HChangeData changeData[] = { new HChangeData(0, null) };

  /**
   * Used as the log source name.
   */
  private static final String ENTNAME = HStaticRange.class.getName();

  /** Behavior with slider behavior
   */
  public static final int SLIDER_BEHAVIOR     = 0;
  /** Behavior with scrollbar behavior
   */
  public static final int SCROLLBAR_BEHAVIOR  = 1;

  public HStaticRange()
  {
    this(ORIENT_LEFT_TO_RIGHT, DEFAULT_MINIMUM, DEFAULT_MAXIMUM , 0 , 0, 0,-1 ,-1);
  }

  public HStaticRange(int orientation, int minimum, int maximum, int value)
  {
    this(orientation, minimum, maximum, value, 0, 0, -1, -1);
  }

  public HStaticRange(int orientation, int minimum, int maximum, int value, int x, int y, int w, int h)
  {
    super(null, x, y, w, h);

    // The default size is set only when both width and height are given.
    if (w != -1 && h != -1)
    {
      setDefaultSize(new Dimension(w, h));
    }

    setOrientation(orientation);
    // The range is set before the value so the value is clamped to it. If min >= max, setRange
    // returns false and the 0..100 default stays.
    setRange(minimum, maximum);
    setValue(value);

    setHorizontalAlignment(HALIGN_CENTER);
    setVerticalAlignment(VALIGN_CENTER);

    try
    {
      setLook(defaultLook);
    }
    catch(HInvalidLookException hile)
    {
      Log.error(ENTNAME, "HStaticRange.HStaticRange(int, int, int, int, int, int, int, int)"
                               + " caused an HInvalidLookException");
    }
  }

  public int getBehavior()
  {
    return behavior;
  }

  /**
   * get the default Look.
   *
   * @return returns the Look which is currently the default for all HStaticRange instances.
   */
  public static HRangeLook getDefaultLook()
  {
    return defaultLook;
  }

  public int getMaxValue()
  {
    return maximum;
  }

  public int getMinValue()
  {
    return minimum;
  }

  public int getOrientation()
  {
    return orientation;
  }

  public int getThumbMaxOffset()
  {
    return maxOffset;
  }

  public int getThumbMinOffset()
  {
    return minOffset;
  }

  public int getValue()
  {
    return value;
  }

  /**
   * @param state SLIDER_BEHAVIOR or SCROLLBAR_BEHAVIOR
   */
  public void setBehavior(int behavior)
  {
    if( ( behavior == SLIDER_BEHAVIOR ) ||
        ( behavior == SCROLLBAR_BEHAVIOR ) )
    {
      if(getBehavior() != behavior)
      {
        // Scrollbar behavior needs room left after the offsets. With range 0..100 and offsets 50
        // and 50, 50 >= 50 is rejected.
        if( ( behavior == SCROLLBAR_BEHAVIOR ) &&
            ( (minimum + minOffset) >= (maximum - maxOffset) ) )
        {
          throw new IllegalArgumentException();
        }

        this.behavior = behavior;

        //do a forwarding of value to fit behavior change
        setValue(getValue());
      }
    }
  }

  /**
    *<p>
    *Sets the default Look. This does not affect existing instances of HStaticRange, only
    *subsequently created instances. The existing instances can be changed using
    *setLook().
  */
  public static void setDefaultLook(HRangeLook look)
  {
    HStaticRange.defaultLook = look;
  }

  public void setLook(HLook look) throws HInvalidLookException
  {
    if (look != null && !(look instanceof HRangeLook))
    {
      throw new HInvalidLookException();
    }
    else
    {
      super.setLook(look);
    }
  }

  /** Sets the orientation property.
    */
  public void setOrientation(int orientation)
  {
    // Unchanged values, or values outside 0..3, are ignored without notice.
    if( (orientation != this.orientation) &&
        ( (orientation == ORIENT_LEFT_TO_RIGHT) ||
          (orientation == ORIENT_RIGHT_TO_LEFT) ||
          (orientation == ORIENT_TOP_TO_BOTTOM) ||
          (orientation == ORIENT_BOTTOM_TO_TOP) ))
    {
      int previous = this.orientation;
      this.orientation = orientation;

      HLook look = getLook();
      if (look != null)
      {
        changeData[0].hint = ORIENTATION_CHANGE;
        changeData[0].data = new Integer(previous);
        look.widgetChanged(this, changeData);
      }
    }
  }

  public boolean setRange(int min, int max)
  {
    // Equal or reversed bounds return false and change nothing. Same bounds return true without
    // notifying the look.
    if(min < max)
    {
      if( (min != this.minimum) || (max != this.maximum) )
      {
        int previousMin = minimum;
        int previousMax = maximum;

        minimum = min;
        maximum = max;

        HLook look = getLook();
        if (look != null)
        {
          changeData[0].hint = MIN_MAX_CHANGE;
          changeData[0].data = new Integer[]{ new Integer(previousMin),
                                                    new Integer(previousMax), };
          look.widgetChanged(this, changeData);
        }

        // pass the value to itself so that setValue can force
        // the value to fit into the boundaries set in the
        // method above
        setValue(getValue());
      }

      return true;
    }
    else
    {
      return false;
    }
  }

  public void setThumbOffsets(int minOffset, int maxOffset)
  {
    int previousMinOffset = this.minOffset;
    int previousMaxOffset = this.maxOffset;

    // Negative offsets become 0. They are stored before the scrollbar check, and the previous
    // offsets are restored when that check throws.
    this.minOffset = Math.max(0, minOffset);
    this.maxOffset = Math.max(0, maxOffset);

    if( (behavior == SCROLLBAR_BEHAVIOR) &&
        ( (minimum + this.minOffset) >= (maximum - this.maxOffset) ) )
    {
      this.minOffset = previousMinOffset;
      this.maxOffset = previousMaxOffset;
      throw new IllegalArgumentException();
    }

    if( (this.minOffset != previousMinOffset) ||
        (this.maxOffset != previousMaxOffset) )
    {
      HLook look = getLook();
      if (look != null)
      {
        changeData[0].hint = THUMB_OFFSETS_CHANGE;
        changeData[0].data = new Integer[]{ new Integer(previousMinOffset),
                                                  new Integer(previousMaxOffset) };
        look.widgetChanged(this, changeData);
      }

      // pass the value to itself so that setValue can force
      // the value to fit into the boundaries set in the
      // method above
      setValue(getValue());
    }
  }

  public void setValue(int value)
  {
    int oldValue = this.value;

    if(behavior == SLIDER_BEHAVIOR)
    {
      if (value < minimum)
      {
        this.value = minimum;
      }
      else if (value > maximum)
      {
        this.value = maximum;
      }
      else
      {
        this.value = value;
      }
    }
    else
    {
      // In scrollbar behavior, with range 0..100 and offsets 10 and 20, 95 becomes 80 and 3
      // becomes 10.
      if (value < (minimum + minOffset))
      {
        this.value = (minimum + minOffset);
      }
      else if (value > (maximum - maxOffset))
      {
        this.value = (maximum - maxOffset);
      }
      else
      {
        this.value = value;
      }
    }

    // The look is told only of an effective change, with hint 13 and the old value.
    if (this.value != oldValue)
    {
      HLook look = getLook();
      if (look != null)
      {
        changeData[0].hint = ADJUSTMENT_VALUE_CHANGE;
        changeData[0].data = new Integer(oldValue);
        look.widgetChanged(this, changeData);
      }
    }
  } // Method setValue
}
