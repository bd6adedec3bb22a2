/*
 * Event reporting a new DFC value for a video source; toString renders it as
 * Name[source=...,newDFC=...].
 */
package org.dvb.media;

public class DFCChangedEvent extends VideoFormatEvent {

    private final int newDFC;

    public DFCChangedEvent(Object source, int newDFC) {
        super(source);
        this.newDFC = newDFC;
    }

    public int getNewDFC() {
        return newDFC;
    }

    public String toString() {
        return new StringBuffer().append(getClass().getName()).append("[source=").append(source).append(",newDFC=").append(newDFC).append("]").toString();
    }
}
