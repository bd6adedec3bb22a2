/*
 * Event carrying only its source; getSource returns the inherited source field unchanged.
 */
package org.dvb.media;

import java.util.EventObject;

public class SubtitleNotSelectedEvent extends EventObject {

    public SubtitleNotSelectedEvent(Object source) {
        super(source);
    }

    public Object getSource() {
        return source;
    }
}
