/*
 * Declares a Controller that is also a MediaHandler, adding start, visual and control-panel
 * components, gain control, and adding or removing other Controllers.
 */
package javax.media;

import java.awt.Component;

public interface Player extends Controller, Duration, MediaHandler {

    Component getControlPanelComponent();

    Component getVisualComponent();

    GainControl getGainControl();

    void addController(Controller controller) throws IncompatibleTimeBaseException;

    void removeController(Controller controller);

    void start();
}
