package org.dvb.media;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.media.Control;

import org.havi.ui.HScreenRectangle;

/**
 * Reports and sets the presentation of a video: size, clipping and scaling.
 */
public interface VideoPresentationControl extends Control {

    byte POS_CAP_FULL = 0;

    byte POS_CAP_FULL_IF_ENTIRE_VIDEO_ON_SCREEN = 1;

    byte POS_CAP_FULL_EXCEPT_FULL_IF_ENTIRE_VIDEO_ON_SCREEN = 2;

    byte POS_CAP_OTHER = -1;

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
