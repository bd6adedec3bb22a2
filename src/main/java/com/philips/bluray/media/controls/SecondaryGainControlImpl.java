package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import org.bluray.media.SecondaryGainControl;

/**
 * Implementation of the SecondaryGainControl interface.
 */
public class SecondaryGainControlImpl
    extends GainControlAuxiliaryImpl
    implements SecondaryGainControl, GainDBChangeNativeEventListener,
        MuteChangeNativeEventListener {

    /**
     * Default Constructor for SecondaryGainControlImpl.
     *
     * @param playerin the Handler of the current MediaObject.
     */
    public SecondaryGainControlImpl(final Handler playerin) {
        super(playerin);

        // Constructing a control resets the secondary stream to 0 dB and unmuted. The constant
        // declared below is a compile-time constant, so it is already usable here.
        nativeSetGainDB(NATIVE_STREAM_TYPE_A2, 0f); //set gain to 0 dB
        nativeSetMute(NATIVE_STREAM_TYPE_A2, false); //turn mute off
    }

     /**{@inheritDoc}. */
    public void gainDBChange(final GainDBChangeNativeEvent event) {
        // Events for other stream types are dropped, so only changes to stream type 3 update this
        // control.
        if (event.getStreamType() == NATIVE_STREAM_TYPE_A2) {
            super.gainDBChange(event);
        }
    }

    /**{@inheritDoc}. */
    public void muteChange(final MuteChangeNativeEvent event) {
        if (event.getStreamType() == NATIVE_STREAM_TYPE_A2) {
            super.muteChange(event);
        }
    }

    /**{@inheritDoc}. */
    protected int getStreamType() {
        // Must match NATIVE_STREAM_TYPE_A2, the value used by the filters above.
        return NATIVE_STREAM_TYPE_A2;
    }

    /**
     * The Native streamtype for the secondaryAudio stream.
     */
    private static final int NATIVE_STREAM_TYPE_A2 = 3;

}
