package org.bluray.media;

import javax.media.GainControl;

/**
 * Gain control of the primary audio.
 */
public interface PrimaryGainControl extends GainControl {
}
