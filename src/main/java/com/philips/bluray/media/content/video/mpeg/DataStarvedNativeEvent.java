/*
 * Event with only a source; DataStarvedNativeEventHandler creates one for each native data-starved
 * report and dispatches it.
 */
package com.philips.bluray.media.content.video.mpeg;

import java.util.EventObject;

public class DataStarvedNativeEvent extends EventObject {
    public DataStarvedNativeEvent(Object source) {
        super(source);
    }

    public String toString() {
        return "DataStarvedNativeEvent";
    }
}
