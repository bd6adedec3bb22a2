package org.havi.ui;

import com.philips.bluray.logger.Log;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * Calculates the range rectangle of an HStaticRange and the area that needs
 * to be repainted when it changes.
 */
public class RangeRectCalculator {
    /**
     * Kept between calls: calculate copies it as the old rectangle, and the repaint area is the
     * union of old and new.
     */
    private Rectangle rangeRect = new Rectangle(0 , 0, 0, 0);
    /**
     * The caller's rectangle is stored here by reference, not copied.
     */
    private Rectangle backgroundRect = new Rectangle(0, 0, 0, 0);
    private final String ENTNAME = this.getClass().getName();
    
    /**
     * Calculates the new Range Rectangle within the Background Rectangle, 
     * and returns the area that needs to repainted. The Range Rectangle is 
     * calculated based on the Background Rectangle, the current value of the 
     * range and the orientation. The 
     * repainted area is calculated based on the old Range Rectangle and the 
     * new Range Rectangle. These Range Rectangles are in the current orientation 
     * of the component, but will be transformed to a left to right
     * Range Rectangle while doing the calculations, so that
     * fewer permutations need to be taken into account.
     * @return the area that needs to repainted.
     *
     */
    public Rectangle calculate(final HStaticRange range, final Rectangle backgroundRect) {
        //the backgroundrectangle is used as the area to fill.
        this.backgroundRect = backgroundRect;
        
        // get all the required data from the range object :
        final Dimension size = range.getSize();

        final int orientation = range.getOrientation();
        
        // The copy is needed because rangeRect is modified in place below. On the first call it is
        // 0x0 at the origin, and Rectangle.union ignores only negative sizes, so that first
        // repaint area reaches back to the origin.
        final Rectangle oldRangeRect = new Rectangle(this.rangeRect);
        
        // initially set the rangeRect to the background rect
        this.rangeRect.setBounds(this.backgroundRect);

        // Before doing the calculations, transform the rangeRect to a simple
        // left to right
        // rangeRect.
        transformToLeftToRight(orientation, size);
        
        // Determine the orientationless size and position of the marker.
        calculateRangeRect(range);
     
        // Return the range Rect to the correct orientation.
        transformBackToCorrectOrientation(orientation, size);
        
        // Now calculate the repaint area.
        return calculateRepaintArea(orientation, range.getBehavior(), oldRangeRect);
    }

    /**
     * Transform the current orientationful backgroundRect to a leftToRight rangeRect.
     * This makes the range calculations easier, because they only have to take into
     * account left to right orientations.
     */
    private void transformToLeftToRight(final int orientation, final Dimension size) {
        // setBounds has already copied the background, so each case rewrites only the fields that
        // change. Orientation 1 mirrors x across the component width, so width 200 with background
        // x 10 and width 150 gives x 40.
        switch (orientation) {
            case HOrientable.ORIENT_RIGHT_TO_LEFT:
                rangeRect.x = size.width - (backgroundRect.x + backgroundRect.width);
                break;
            case HOrientable.ORIENT_TOP_TO_BOTTOM:
                // We have to transpose so that a vertical orientation
                // becomes horizontal.
                rangeRect.width = backgroundRect.height;
                rangeRect.height = backgroundRect.width;
                rangeRect.x = backgroundRect.y;
                rangeRect.y = backgroundRect.x;
                break;
            case HOrientable.ORIENT_BOTTOM_TO_TOP:
                // We have to transpose so that a vertical orientation
                // becomes horizontal.
                rangeRect.width = backgroundRect.height;
                rangeRect.height = backgroundRect.width;
                // Orientation 3 both transposes and mirrors along the component height.
                rangeRect.x = size.height - (backgroundRect.height + backgroundRect.y);
                rangeRect.y = backgroundRect.x;
                break;
            default:
                break;
        }
    }

    /**
     * Calculates the range rect based on the value, the minimum's and maximum's.
     * Takes into account whether the range is an HScrollbar or a Slider.
     */
    private void  calculateRangeRect(final HStaticRange range) {
        // check the min, max and value
        final int minValue = range.getMinValue();
        
        final int maxValue = range.getMaxValue();

        final int value = range.getValue();
        
        // The width we have to fill.
        final int oldWidth = rangeRect.width;

        // For the width of the rangeRect we can assume a left to right orientation
        // because the area has been transformed to that already.
        // The value can be translated to the width of the rangeRect by
        // multiplying by the number of pixels per value.
        float pixelsPerValue = (float) rangeRect.width / (maxValue - minValue);

        // At the maximum value the full width is kept.
        if (value != maxValue) {
            // Fill up the width according to the current value.
            if (value == minValue) {
                rangeRect.width = 0;
            } else {
                // Pixels per value times the distance from the minimum, truncated toward zero:
                // width 200, range 0 to 100 and value 25 give 50. The division is done in float,
                // so equal minimum and maximum give infinity or NaN rather than an exception.
                float unitRangePosition = pixelsPerValue * (value - minValue);
                // Out-of-range or NaN results fail this check, so the width stays at the full
                // background width and only an error is logged.
                if (unitRangePosition >= (float) Integer.MIN_VALUE
                        && unitRangePosition <= (float) Integer.MAX_VALUE) {
                    rangeRect.width = (int) unitRangePosition;
                } else {
                    Log.error(ENTNAME, "calculateRangeRect: out of integer bounds"); // NOSONAR
                }
            }
        }
        
        calculateForScrollbar(range, pixelsPerValue, oldWidth);
    }

    /**
     * Adapt the calculation appropriately for HScrollbars.
     */
    private void calculateForScrollbar(final HStaticRange range, final float pixelsPerValue, final int oldWidth) {
        // When we deal with a scrollbar, the thumb offsets have to be taken into account.
        if (range.getBehavior() == HStaticRange.SCROLLBAR_BEHAVIOR) {
            final int maxValue = range.getMaxValue();
            
            final int value = range.getValue();
            // Start of the background in the left to right orientation
            final int startX = rangeRect.x;
            // Thumb offset before the current value
            final int minThumbOffset = range.getThumbMinOffset();

            // Thumb offset after the current value
            final int maxThumbOffset = range.getThumbMaxOffset();

            // Convert the thumb offsets to pixels.
            float minUnitOffset = pixelsPerValue * minThumbOffset;
            
            float maxUnitOffset = pixelsPerValue * maxThumbOffset;

            // Thumb offsets are in value units and become pixels the same way, and an out-of-range
            // result counts as 0.
            int minUnitOffsetInt = 0;
            if (minUnitOffset >= (float) Integer.MIN_VALUE
                    && minUnitOffset <= (float) Integer.MAX_VALUE) {
                minUnitOffsetInt = (int) (minUnitOffset);
            } else {
                Log.error(ENTNAME, "calculateForScrollbar: minUnitOffset is out of integer bounds"); // NOSONAR
            }
            
            int maxUnitOffsetInt = 0;
            if (maxUnitOffset >= (float) Integer.MIN_VALUE
                    && maxUnitOffset <= (float) Integer.MAX_VALUE) {
                maxUnitOffsetInt = (int) (maxUnitOffset);
            } else {
                Log.error(ENTNAME, "calculateForScrollbar: maxUnitOffset is out of integer bounds"); // NOSONAR
            }

            // Don't move beyond the current rangerect's x.
            if (rangeRect.width - minUnitOffsetInt < 0) {
                minUnitOffsetInt = rangeRect.width;
            }

            // Don't extend beyond the background rect.
            if (rangeRect.width + maxUnitOffsetInt > oldWidth) {
                maxUnitOffsetInt = Math.max(oldWidth - rangeRect.width, 0);
            }

            // When both offsets are 0, grow to the east.
            if (minThumbOffset == 0 && maxThumbOffset == 0) {
                rangeRect.width += maxUnitOffsetInt;
            } else {
                // Otherwise, move x to the thumb start and
                // add both offsets to the width.
                rangeRect.x += (rangeRect.width - minUnitOffsetInt);
                rangeRect.width = minUnitOffsetInt + maxUnitOffsetInt + 1;
            }

            // Adjust the rangeRect in case it's empty
            if (rangeRect.width == 0) {
                // Always make width at least 1
                rangeRect.width = 1;

                // At the maximum value, move one pixel to the left
                if (value == maxValue) {
                    rangeRect.x -= 1;
                }
            }
            else if (rangeRect.x + rangeRect.width > startX + oldWidth) {
                if (rangeRect.width > 1) {
                    --rangeRect.width;
                } else {
                    --rangeRect.x;
                }
            }
        }
    }

    /**
     * Recalculate the rangeRect to the correct orientation.
     */
    private void transformBackToCorrectOrientation(final int orientation, final Dimension size) {
        // This is the inverse of transformToLeftToRight. Orientation 3 reads rangeRect.width
        // before the swap, while it still holds the length along the height.
        int temp = 0;
        // Now transform back the range rect to the correct orientation.
        switch (orientation) {
            case HOrientable.ORIENT_RIGHT_TO_LEFT:
                rangeRect.x = size.width - (rangeRect.x + rangeRect.width);
                break;
            case HOrientable.ORIENT_TOP_TO_BOTTOM:
                temp = rangeRect.x;
                rangeRect.x = rangeRect.y;
                rangeRect.y = temp;

                temp = rangeRect.width;
                rangeRect.width = rangeRect.height;
                rangeRect.height = temp;
                break;
            case HOrientable.ORIENT_BOTTOM_TO_TOP:
                temp = rangeRect.x;
                rangeRect.x = rangeRect.y;
                rangeRect.y = size.height - temp - rangeRect.width;

                temp = rangeRect.width;
                rangeRect.width = rangeRect.height;
                rangeRect.height = temp;
                break;
            default:
                break;
        }
    }

    /**
     * Calculate the repaint area based on the old range rectangle, the new range
     * rectangle and orientation and behavior of the component.
     * @param orientation The orientation of the component.
     * @param behavior The behavior of the component.
     * @param oldRangeRect The old range rectangle.
     * @return The area that needs to be repainted.
     */
    private Rectangle calculateRepaintArea(final int orientation, final int behavior, final Rectangle oldRangeRect) {
        // With behavior 0 both rectangles start at the same edge, so only the part past the
        // shorter one changes. In orientation 0, old width 80 and new width 50 give x 50 and width
        // 30. Orientations 1 and 3 start at the far edge, so only the size shrinks, and other
        // behaviors repaint the whole union.
        Rectangle paintRect = rangeRect.union(oldRangeRect);
        if (behavior == HStaticRange.SLIDER_BEHAVIOR) {
            // Decrease the paintRect by the part shared by the old rangeRect and
            // the new rangeRect.
            switch (orientation) {
                case HOrientable.ORIENT_LEFT_TO_RIGHT:
                    int w = Math.min(oldRangeRect.width, rangeRect.width);
                    paintRect.width -= w;
                    paintRect.x += w;
                    break;
                case HOrientable.ORIENT_RIGHT_TO_LEFT:
                    paintRect.width -= Math.min(oldRangeRect.width, rangeRect.width);
                    break;
                case HOrientable.ORIENT_TOP_TO_BOTTOM:
                    int h = Math.min(oldRangeRect.height, rangeRect.height);
                    paintRect.height -= h;
                    paintRect.y += h;
                    break;
                case HOrientable.ORIENT_BOTTOM_TO_TOP:
                    paintRect.height -= Math.min(oldRangeRect.height, rangeRect.height);
                    break;
                default:
                    break;
            }
        }
        return paintRect;
    }

    /**
     * Get the range rectangle.
     * @return The range rectangle.
     */
    public Rectangle getRangeRect() {
        // Returns the live rectangle, which the next calculate overwrites in place.
        return rangeRect;
    }

    /**
     * Get the background rectangle.
     * @return The background rectangle.
     */
    public Rectangle getBackgroundRect() {
        return backgroundRect;
    }
}
