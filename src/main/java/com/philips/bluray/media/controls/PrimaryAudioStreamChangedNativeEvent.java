package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

import java.util.EventObject;

/**
 * The NativeEvent for the PrimaryAudioControl.
 */
public final class PrimaryAudioStreamChangedNativeEvent extends EventObject {

    /** The new primary audiostreamnumber. */
    private final int audioStreamNumber;

    /**
     * Default public constructor for this class.
     *
     * @param sourcein The handler that is the source of this event.
     * @param audioStreamNumberin The new audiostreamnumber.
     */
    public PrimaryAudioStreamChangedNativeEvent(final NativeEventHandler
        sourcein, final int audioStreamNumberin) {
        // The source is the native handler, not a Controller. PrimaryAudioControlImpl turns this
        // into an internal event that carries its Controller.
        super(sourcein);
        audioStreamNumber = audioStreamNumberin;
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
        // "com.philips.bluray.media.controls.PrimaryAudioStreamChangedNativeEvent[source=<handler>,audioStreamNumber=1]".
        return new StringBuffer(getClass().getName()).append("[source=")
        .append(source).append(",audioStreamNumber=")
        .append(audioStreamNumber).append("]")
        .toString();
    }

}
