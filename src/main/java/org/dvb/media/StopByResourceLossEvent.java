/*
 * Stop event that carries the locator of the affected stream, with a null media time passed to
 * StopEvent; toString prints it as Name[source=...,stream=...].
 */
package org.dvb.media;

import javax.media.Controller;
import javax.media.MediaLocator;
import javax.media.StopEvent;

public class StopByResourceLossEvent extends StopEvent {

    private final MediaLocator stream;

    public StopByResourceLossEvent(Controller controller, int previousState, int currentState, int targetState, MediaLocator stream) {
        super(controller, previousState, currentState, targetState, null);
        this.stream = stream;
    }

    public MediaLocator getStream() {
        return stream;
    }

    public String toString() {
        return new StringBuffer().append(getClass().getName()).append("[source=").append(source).append(",stream=").append(stream).append("]").toString();
    }
}
