package org.dvb.media;

import java.util.EventListener;

/**
 * Told when the video format changes.
 */
public interface VideoFormatListener extends EventListener {

    void receiveVideoFormatEvent(VideoFormatEvent event);
}
