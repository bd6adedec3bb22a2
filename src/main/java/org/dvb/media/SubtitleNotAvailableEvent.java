package org.dvb.media;

import java.util.EventObject;

/**
 * Posted when subtitles are no longer available.
 */
public class SubtitleNotAvailableEvent extends EventObject {

    public SubtitleNotAvailableEvent(Object source) {
        super(source);
    }
}
