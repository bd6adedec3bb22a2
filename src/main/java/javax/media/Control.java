package javax.media;

import java.awt.Component;

/**
 * An object that controls some aspect of a media handler.
 */
public interface Control {

    /**
     * Returns the user interface of the control, or null if it has none.
     */
    Component getControlComponent();
}
