/*
 * Describes how video is placed on screen: an optional clip rectangle, horizontal and vertical
 * scale factors, and an on-screen position. The default constructor gives no clip, a scale of 1.0
 * both ways and position (0, 0). The setters keep the objects they are given, and equals and
 * hashCode compare the fields by value.
 */
package org.dvb.media;

import java.awt.Rectangle;

import org.havi.ui.HScreenPoint;

public class VideoTransformation {

    private Rectangle clipRectangle;

    private float horizontalScalingFactor;

    private float verticalScalingFactor;

    private HScreenPoint location;

    public VideoTransformation() {
        clipRectangle = null;
        horizontalScalingFactor = 1.0F;
        verticalScalingFactor = 1.0F;
        location = new HScreenPoint(0.0F, 0.0F);
    }

    public VideoTransformation(Rectangle clipRectangle, float horizontalScalingFactor, float verticalScalingFactor, HScreenPoint location) {
        this.clipRectangle = clipRectangle;
        this.horizontalScalingFactor = horizontalScalingFactor;
        this.verticalScalingFactor = verticalScalingFactor;
        this.location = location;
    }

    public void setClipRegion(Rectangle clipRegion) {
        clipRectangle = clipRegion;
    }

    public Rectangle getClipRegion() {
        return clipRectangle;
    }

    public void setScalingFactors(float horizontalFactor, float verticalFactor) {
        horizontalScalingFactor = horizontalFactor;
        verticalScalingFactor = verticalFactor;
    }

    /**
     * Returns a new array on each call, with the horizontal factor at index 0 and the vertical
     * factor at index 1, so editing the array leaves this object unchanged.
     */
    public float[] getScalingFactors() {
        float[] scalingFactors = new float[2];
        scalingFactors[0] = horizontalScalingFactor;
        scalingFactors[1] = verticalScalingFactor;
        return scalingFactors;
    }

    public void setVideoPosition(HScreenPoint pt) {
        location = pt;
    }

    public HScreenPoint getVideoPosition() {
        return location;
    }

    /**
     * Always false here; VideoTransformationPlatform overrides this with its own flag.
     */
    public boolean isPanAndScan() {
        return false;
    }

    public String toString() {
        // The full text needs both a clip and a location; if either is null, an empty string is
        // returned.
        if (clipRectangle == null || location == null) {
            return "";
        }
        return new StringBuffer().append(getClass().getName()).append("[clipRectangle=").append(clipRectangle.toString()).append(",horizontalScalingFactor=").append(horizontalScalingFactor).append(",verticalScalingFactor=").append(verticalScalingFactor).append(",location=").append(location.toString()).append("]").toString();
    }

    /**
     * Clips match when both are null or when they are equal. Scales must be exactly equal as
     * floats, and positions are compared with sameLocation. A null clip on one side and a non-null
     * clip on the other are unequal.
     */
    public boolean equals(Object other) {
        if (other instanceof VideoTransformation) {
            VideoTransformation otherView = (VideoTransformation) other;
            if (otherView.clipRectangle != null) {
                return otherView.clipRectangle.equals(clipRectangle) && otherView.horizontalScalingFactor == horizontalScalingFactor && otherView.verticalScalingFactor == verticalScalingFactor && sameLocation(otherView.location);
            } else if (this.clipRectangle == null) {
                return otherView.horizontalScalingFactor == horizontalScalingFactor && otherView.verticalScalingFactor == verticalScalingFactor && sameLocation(otherView.location);
            } else {
                return false;
            }
        }
        return false;
    }

    private boolean sameLocation(HScreenPoint otherLocation) {
        // Two null positions count as the same.
        return otherLocation == null ? location == null : otherLocation.equals(location);
    }

    /**
     * Uses only the clip, so objects that differ only in scale or position share a hash, and every
     * object without a clip hashes to 0. This stays consistent with equals.
     */
    public int hashCode() {
        return clipRectangle == null ? 0 : clipRectangle.hashCode();
    }
}
