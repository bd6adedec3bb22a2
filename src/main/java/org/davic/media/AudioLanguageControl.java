package org.davic.media;

/**
 * Selects the language of the audio.
 */
public interface AudioLanguageControl extends LanguageControl {
}
