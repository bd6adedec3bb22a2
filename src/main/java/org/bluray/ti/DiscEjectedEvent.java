package org.bluray.ti;

/**
 * Reports that the disc has been ejected.
 */
public class DiscEjectedEvent extends DiscStatusEvent {

    public DiscEjectedEvent(Object source) {
        super(source);
    }
}
