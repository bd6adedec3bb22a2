/*
 * Stop event that carries the locator of the affected stream, with a null media time passed to
 * StopEvent.
 */
package org.dvb.media;

import javax.media.Controller;
import javax.media.MediaLocator;
import javax.media.StopEvent;

public class ServiceRemovedEvent extends StopEvent {

    private final MediaLocator stream;

    /**
     * Short form for callers without state details: the previous, current and target states are
     * all 0, and the stream is null.
     */
    public ServiceRemovedEvent(Controller source) {
        super(source, 0, 0, 0, null);
        this.stream = null;
    }

    public ServiceRemovedEvent(Controller controller, int previousState, int currentState, int targetState, MediaLocator stream) {
        super(controller, previousState, currentState, targetState, null);
        this.stream = stream;
    }

    public MediaLocator getStream() {
        return stream;
    }
}
