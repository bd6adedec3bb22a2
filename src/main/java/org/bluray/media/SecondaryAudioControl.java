package org.bluray.media;

/**
 * Selects the secondary audio stream.
 */
public interface SecondaryAudioControl extends AudioControl {
}
