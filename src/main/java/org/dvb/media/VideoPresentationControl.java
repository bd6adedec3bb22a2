/*
 * Interface only. It reports the input and output video sizes and the active and total video areas
 * as HScreenRectangles, both plain and on screen. It also sets and reads a clip region and reports
 * the supported horizontal and vertical scaling factors.
 */
package org.dvb.media;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.media.Control;

import org.havi.ui.HScreenRectangle;

/**
 * Reports and sets the presentation of a video: size, clipping and scaling.
 */
public interface VideoPresentationControl extends Control {

    Dimension getInputVideoSize();

    Dimension getVideoSize();

    HScreenRectangle getActiveVideoArea();

    HScreenRectangle getActiveVideoAreaOnScreen();

    HScreenRectangle getTotalVideoArea();

    HScreenRectangle getTotalVideoAreaOnScreen();

    boolean supportsClipping();

    Rectangle setClipRegion(Rectangle clipRect);

    Rectangle getClipRegion();

    float[] supportsArbitraryHorizontalScaling();

    float[] supportsArbitraryVerticalScaling();

    float[] getHorizontalScalingFactors();

    float[] getVerticalScalingFactors();

    byte getPositioningCapability();
}
