/*
 * Each axis has its own setter and getter, and setPosition sets both in one call.
 * PanningChangeListener callbacks are added and removed in pairs.
 */
package org.bluray.media;

import javax.media.Control;

/**
 * Sets left-right panning and front-rear fading.
 */
public interface PanningControl extends Control {

    void setLeftRight(float leftRight);

    void setFrontRear(float frontRear);

    void setPosition(float leftRight, float frontRear);

    float getLeftRight();

    float getFrontRear();

    void addPanningChangeListener(PanningChangeListener listener);

    void removePanningChangeListener(PanningChangeListener listener);
}
