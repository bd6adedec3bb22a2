package org.havi.ui;

/**
 * A size as a fraction of the screen; 1.0 is the full width or height.
 */
public class HScreenDimension {

    public float width;
    public float height;

    public HScreenDimension(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
