package org.dvb.media;

import javax.media.Control;

/**
 * Registers listeners for changes of the subtitle status.
 */
public interface SubtitlingEventControl extends Control {

    void addSubtitleListener(SubtitleListener listener);

    void removeSubtitleListener(SubtitleListener listener);
}
