package com.philips.bluray.media.controls;

import java.util.EventObject;

import javax.media.Controller;

/**
 * The event for the Internal SecondaryAudioStreamChangedListener.
 */
public class SecondaryAudioStreamChangedInternalEvent extends EventObject {

    /** The new secondary audiostreamnumber. */
    private final int audioStreamNumber;

    /**
     * Default public constructor for this class.
     *
     * @param sourcein The Controller that is the source of this event.
     * @param audioStreamNumberin The new audiostreamnumber.
     */
    public SecondaryAudioStreamChangedInternalEvent(final Controller sourcein,
            final int audioStreamNumberin) {
        // The source must be a non-null Controller; getController casts it back.
        super(sourcein);
        audioStreamNumber = audioStreamNumberin;
    }

    /**
     * @return The Controller from this event.
     */
    public Controller getController() {
        // This cast cannot fail, because the constructor only accepts a Controller.
        return (Controller) getSource();
    }

    /**
     * @return The new audiostreamnumber from this event.
     */
    public int getAudioStreamNumber() {
        return audioStreamNumber;
    }

    /**
     * {@inheritDoc}.
     */
    public String toString() {
        // Gives e.g.
        // "com.philips.bluray.media.controls.SecondaryAudioStreamChangedInternalEvent[source=<controller>,audioStreamNumber=1]".
        return new StringBuffer(getClass().getName())
                .append("[source=").append(source)
                .append(",audioStreamNumber=").append(audioStreamNumber)
                .append("]").toString();
    }
}
