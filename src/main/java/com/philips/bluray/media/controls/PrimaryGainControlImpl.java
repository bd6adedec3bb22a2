package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import org.bluray.media.PrimaryGainControl;

/**
 * Implementation of the PrimaryGainControl interface.
 */
public class PrimaryGainControlImpl extends GainControlAuxiliaryImpl
    implements PrimaryGainControl, GainDBChangeNativeEventListener,
        MuteChangeNativeEventListener {

    /**
     * The Native streamtype for the primaryAudio stream.
     */
    private static final int NATIVE_STREAM_TYPE_A1 = 2;

    /**
     * Default Constructor for PrimaryGainControlImpl.
     *
     * @param playerin the Handler of the current MediaObject.
     */
    public PrimaryGainControlImpl(final Handler playerin) {
        super(playerin);

        // Constructing a control resets the primary stream to 0 dB and unmuted, whatever the
        // native state was before.
        nativeSetGainDB(NATIVE_STREAM_TYPE_A1, 0f); //set gain to 0 dB
        nativeSetMute(NATIVE_STREAM_TYPE_A1, false); //turn mute off
    }

    /**{@inheritDoc}. */
    public void gainDBChange(final GainDBChangeNativeEvent event) {
        // Events for other stream types are dropped here, so only changes to stream type 2 update
        // this control.
        if (event.getStreamType() == NATIVE_STREAM_TYPE_A1) {
            super.gainDBChange(event);
        }
    }

    /**{@inheritDoc}. */
    public void muteChange(final MuteChangeNativeEvent event) {
        if (event.getStreamType() == NATIVE_STREAM_TYPE_A1) {
            super.muteChange(event);
        }
    }

    /**{@inheritDoc}. */
    protected int getStreamType() {
        // Must match NATIVE_STREAM_TYPE_A1, the value used by the filters above.
        return NATIVE_STREAM_TYPE_A1;
    }
}
