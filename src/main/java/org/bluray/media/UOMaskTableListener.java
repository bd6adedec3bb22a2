package org.bluray.media;

import java.util.EventListener;

/**
 * Told when the UO mask table changes or a masked UO is pressed.
 */
public interface UOMaskTableListener extends EventListener {

    void receiveUOMaskTableChangedEvent(UOMaskTableChangedEvent event);

    void receiveUOMaskedEvent(UOMaskedEvent event);
}
