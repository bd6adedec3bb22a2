package org.bluray.ti;

/**
 * Reports that a disc has been inserted.
 */
public class DiscInsertedEvent extends DiscStatusEvent {

    public DiscInsertedEvent(Object source) {
        super(source);
    }
}
