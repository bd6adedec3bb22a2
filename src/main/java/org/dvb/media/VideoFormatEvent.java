package org.dvb.media;

import java.util.EventObject;

/**
 * Base of the events that report a change of the video format.
 */
public class VideoFormatEvent extends EventObject {

    public VideoFormatEvent(Object source) {
        super(source);
    }
}
