/*
 * Event carrying the new active format description code of a video source; toString prints it as
 * Name[source=...,newFormat=...].
 */
package org.dvb.media;

public class ActiveFormatDescriptionChangedEvent extends VideoFormatEvent {

    private final int newFormat;

    public ActiveFormatDescriptionChangedEvent(Object source, int newFormat) {
        super(source);
        this.newFormat = newFormat;
    }

    public int getNewFormat() {
        return newFormat;
    }

    public String toString() {
        return new StringBuffer().append(getClass().getName()).append("[source=").append(source).append(",newFormat=").append(newFormat).append("]").toString();
    }
}
