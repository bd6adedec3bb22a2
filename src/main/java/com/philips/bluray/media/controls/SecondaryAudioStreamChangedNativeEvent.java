package com.philips.bluray.media.controls;

import com.philips.util.nativeevents.NativeEventHandler;

import java.util.EventObject;

/**
 * The NativeEvent for the SecondaryAudioControl.
 */
public final class SecondaryAudioStreamChangedNativeEvent extends EventObject {

    /** The new secondary audiostreamnumber. */
    private final int audioStreamNumber;

    /**
     * Default public constructor for this class.
     *
     * @param sourcein The handler that is the source of this event.
     * @param audioStreamNumberin The new audiostreamnumber.
     */
    public SecondaryAudioStreamChangedNativeEvent(
            final NativeEventHandler sourcein, final int audioStreamNumberin) {
        // The source is the native handler, not a Controller. SecondaryAudioControlImpl re-sources
        // it to its Controller.
        super(sourcein);
        audioStreamNumber = audioStreamNumberin;
    }

    /**
     * @return The new audiostreamnumber from this event.
     */
    public int getAudioStreamNumber() {
        // The value is passed through from native code unchecked.
        return audioStreamNumber;
    }

    /**
     * {@inheritDoc}.
     */
    public String toString() {
        // Gives e.g.
        // "com.philips.bluray.media.controls.SecondaryAudioStreamChangedNativeEvent[source=<handler>,audioStreamNumber=1]".
        return new StringBuffer(getClass().getName())
                .append("[source=")
                .append(source)
                .append(",audioStreamNumber=").append(audioStreamNumber)
                .append("]").toString();
    }

}
