package org.bluray.media;

import org.davic.media.AudioLanguageControl;

/**
 * Selects an audio stream by language or number.
 */
public interface AudioControl extends AudioLanguageControl {

    int[] listAvailableStreamNumbers();

    int getCurrentStreamNumber();

    void selectStreamNumber(int streamNumber) throws StreamNotAvailableException;
}
