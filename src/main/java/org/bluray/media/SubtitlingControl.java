/*
 * Combines the DAVIC subtitling language control and the DVB subtitling event control with
 * stream-number selection, a Picture-in-Picture subtitle mode and text subtitle styles.
 */
package org.bluray.media;

import org.bluray.ti.CodingType;
import org.davic.media.SubtitlingLanguageControl;
import org.dvb.media.SubtitlingEventControl;

/**
 * Selects the subtitle stream and style.
 */
public interface SubtitlingControl extends SubtitlingLanguageControl, SubtitlingEventControl {

    boolean isPipSubtitleMode();

    boolean setPipSubtitleMode(boolean mode);

    int[] listAvailableStreamNumbers();

    int getCurrentStreamNumber();

    void selectStreamNumber(int streamNumber) throws StreamNotAvailableException;

    CodingType getCurrentSubtitleType();

    /**
     * Both style methods declare TextSubtitleNotAvailableException for a current subtitle that is
     * not text, besides SubtitleStyleNotAvailableException.
     */
    void setSubtitleStyle(int style) throws TextSubtitleNotAvailableException, SubtitleStyleNotAvailableException;

    int getSubtitleStyle() throws TextSubtitleNotAvailableException, SubtitleStyleNotAvailableException;
}
