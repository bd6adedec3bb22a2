package org.bluray.media;

import javax.media.GainControl;

/**
 * Gain control of all audio of the player together.
 */
public interface OverallGainControl extends GainControl {
}
