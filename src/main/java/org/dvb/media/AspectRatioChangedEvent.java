/*
 * Event reporting a new aspect ratio value for a video source; toString renders it as
 * Name[source=...,newRatio=...].
 */
package org.dvb.media;

public class AspectRatioChangedEvent extends VideoFormatEvent {

    private final int newRatio;

    public AspectRatioChangedEvent(Object source, int newRatio) {
        super(source);
        this.newRatio = newRatio;
    }

    public int getNewRatio() {
        return newRatio;
    }

    public String toString() {
        return new StringBuffer().append(getClass().getName()).append("[source=").append(source).append(",newRatio=").append(newRatio).append("]").toString();
    }
}
