package org.bluray.media;

/**
 * Selects the primary audio stream.
 */
public interface PrimaryAudioControl extends AudioControl {
}
