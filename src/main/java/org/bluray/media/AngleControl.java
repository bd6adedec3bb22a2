/*
 * Angle queries and selection sit beside an add/remove pair for AngleChangeListener callbacks.
 */
package org.bluray.media;

import javax.media.Control;

/**
 * Selects the video angle.
 */
public interface AngleControl extends Control {

    int getAvailableAngles();

    int getCurrentAngle();

    /**
     * Callers must catch the checked InvalidAngleException when the angle is not available.
     */
    void selectAngle(int angle) throws InvalidAngleException;

    void selectDefaultAngle();

    void addAngleChangeListener(AngleChangeListener listener);

    void removeAngleChangeListener(AngleChangeListener listener);
}
