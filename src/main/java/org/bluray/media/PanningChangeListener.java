package org.bluray.media;

import java.util.EventListener;

/**
 * Told when panning or fading changes.
 */
public interface PanningChangeListener extends EventListener {

    void panningChange(PanningChangeEvent event);
}
