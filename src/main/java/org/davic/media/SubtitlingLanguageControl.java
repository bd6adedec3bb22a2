package org.davic.media;

/**
 * Selects the language of the subtitles and switches them on or off.
 */
public interface SubtitlingLanguageControl extends LanguageControl {

    boolean isSubtitlingOn();

    boolean setSubtitling(boolean on);
}
