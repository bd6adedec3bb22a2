package org.bluray.ti;

import java.util.EventObject;

/**
 * Base of the disc status events; the source is the DiscManager.
 */
public class DiscStatusEvent extends EventObject {

    public DiscStatusEvent(Object source) {
        super(source);
    }
}
