/*
 * Translates native MPEG player events into PlayerContext callbacks. Each of the five listener
 * methods logs the incoming event at debug level and forwards it, with its state, rate or position
 * where one is carried, to the context given at construction. State codes are mapped by
 * handleStateChanged, which is public and static so it can be used with any context.
 */
package com.philips.bluray.media.player.content;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.content.video.mpeg.DataStarvedNativeEvent;
import com.philips.bluray.media.content.video.mpeg.DataStarvedNativeEventListener;
import com.philips.bluray.media.content.video.mpeg.EndOfMediaNativeEvent;
import com.philips.bluray.media.content.video.mpeg.EndOfMediaNativeEventListener;
import com.philips.bluray.media.content.video.mpeg.PlayerRateNativeEvent;
import com.philips.bluray.media.content.video.mpeg.PlayerRateNativeEventListener;
import com.philips.bluray.media.content.video.mpeg.PlayerStateNativeEvent;
import com.philips.bluray.media.content.video.mpeg.PlayerStateNativeEventListener;
import com.philips.bluray.media.content.video.mpeg.PositionChangedNativeEvent;
import com.philips.bluray.media.content.video.mpeg.PositionChangedNativeEventListener;
import com.philips.bluray.media.player.PlayerContext;

public class VideoMpegNativeEventListener implements
        PlayerRateNativeEventListener,
        PlayerStateNativeEventListener,
        EndOfMediaNativeEventListener,
        PositionChangedNativeEventListener,
        DataStarvedNativeEventListener
{
    private final String  ENTNAME = getClass().getName();

    /**
     * Receives every forwarded event; it is fixed for the listener's lifetime.
     */
    private final PlayerContext context;

    public VideoMpegNativeEventListener(PlayerContext context) {
        this.context = context;
    }

    public void stateChanged(PlayerStateNativeEvent event){
        // The event is logged before mapping, so it appears in the log even when its state code is
        // unknown.
        Log.debug(ENTNAME, new StringBuffer().append("stateChanged(event=").append(event).append(")").toString());
        handleStateChanged(context, event.getState());
    }

    /** Maps a native player state code to the matching context callback. */
    public static void handleStateChanged(PlayerContext context, int state){
        // Codes follow the labels beside each case. Any code outside 0 to 4 falls through the
        // switch without a callback, so an unknown native state is ignored. For example, state 2
        // calls onNativePlayerPaused and state 7 does nothing.
        switch(state){
            case 4: // error
                context.onNativePlayerError();
                break;
            case 0: // idle
                context.onNativePlayerIdle();
                break;
            case 2: // paused
                context.onNativePlayerPaused();
                break;
            case 3: // playing
                context.onNativePlayerPlaying();
                break;
            case 1: // stopped
                context.onNativePlayerStopped();
                break;
        }
    }

    public void rateChanged(PlayerRateNativeEvent event){
        Log.debug(ENTNAME, new StringBuffer().append("rateChanged(event=").append(event).append(")").toString());
        // The rate is passed on exactly as the native event reports it.
        context.onNativePlayerRateChanged(event.getRate());
    }

    public void endOfMedia(EndOfMediaNativeEvent event){
        Log.debug(ENTNAME, new StringBuffer().append("endOfMedia(event=").append(event).append(")").toString());
        context.onNativePlayerEndOfMedia();
    }

    public void dataStarved(DataStarvedNativeEvent event){
        Log.debug(ENTNAME, new StringBuffer().append("dataStarved(event=").append(event).append(")").toString());
        context.onNativePlayerDataStarved();
    }

    public void positionChanged(PositionChangedNativeEvent event){
        Log.debug(ENTNAME, new StringBuffer().append("positionChanged(event=").append(event).append(")").toString());
        // The position is passed on as the native event reports it, with no unit conversion.
        context.onNativePlayerPositionChanged(event.getPosition());
    }
}
