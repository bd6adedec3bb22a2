package org.bluray.media;

import java.util.EventObject;

/**
 * Posted by a UOMaskTableControl when the UO mask table changes.
 */
public class UOMaskTableChangedEvent extends EventObject {

    public UOMaskTableChangedEvent(UOMaskTableControl control) {
        super(control);
    }
}
