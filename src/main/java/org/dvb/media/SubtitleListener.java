package org.dvb.media;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when subtitles become available, unavailable, selected or deselected.
 */
public interface SubtitleListener extends EventListener {

    void subtitleStatusChanged(EventObject event);
}
