/*
 * Player context for dripfeed video that turns the player's native lifecycle steps into calls on a
 * NativeHandlerWrapper and reports success through the inherited onNativePlayer callbacks.
 * Prefetch initialises the native side, start plays, stop stops and deallocate releases. Each of
 * these reports its state callback only when the native call returns 0, and the raw result goes
 * back to the caller. Pause, unpause, rate and media-time steps make no native call and return 0,
 * and the closest supported rate is 1.0 for any request. Playback rights are requested from and
 * released to the dripfeed player manager.
 */
package com.philips.bluray.media.player.content;

import com.philips.bluray.media.content.video.dvb.mpeg.drip.NativeHandlerWrapper;
import com.philips.bluray.media.player.AbstractPlayerContext;
import com.philips.bluray.media.player.ControlFactory;
import com.philips.bluray.media.player.PlayerListenerManager;
import com.philips.bluray.media.player.SimpleClock;
import com.philips.bluray.media.support.player.PlayerManagerFactory;

import javax.media.PrefetchCompleteEvent;

public class VideoDripfeedPlayerContext extends AbstractPlayerContext
{
    private NativeHandlerWrapper nativeHandler;


    public VideoDripfeedPlayerContext(NativeHandlerWrapper nativeHandler,
                                 SimpleClock clock,
                                 ControlFactory controlFactory,
                                 PlayerListenerManager listenerManager) {
        super(clock, controlFactory, listenerManager);
        this.nativeHandler = nativeHandler;
    }

    /**
     * Post a PrefetchCompleteEvent.
     */
    public void performPrefetchCompleteTask(){
        logTask("performPrefetchCompleteTask()");
        // The event carries the previous, current and target state codes as read at posting time,
        // with the player set through setPlayer as its source.
        eventHandler.postEvent(new PrefetchCompleteEvent(player, getPrevStateCode(), getStateCode(), getTargetStateCode()));
    }

    protected void requestPlaybackRights() {
        PlayerManagerFactory.getInstance().getDripfeedPlayerManager().requestPlaybackRights(player);
    }
    protected void releasePlaybackRights() {
        PlayerManagerFactory.getInstance().getDripfeedPlayerManager().releasePlaybackRights(player);
    }

    protected void claimResources() {
    }
    protected void disposeResources() {
    }
    protected void shutdown() {
    }


    /** NativeHandling - pause */
    protected int nativePause() {
        return 0;
    }
    /** NativeHandling - start */
    protected int nativeStart(){
        int result = nativeHandler.nativePlay();
        if (result == 0) {
            onNativePlayerPlaying();
        }
        return result;
    }
    /** NativeHandling - dealloc */
    protected int nativeDeallocate() {
        int result = nativeHandler.nativeRelease();
        if (result==0) {
            onNativePlayerIdle();
        }
        return result;
    }
    /** NativeHandling - stop */
    protected int nativeStop() {
        int result = nativeHandler.nativeStop();
        if (result == 0) {
            onNativePlayerStopped();
        }
        return result;
    }
    /** NativeHandling - unpause */
    protected int nativeUnpause() {
        return 0;
    }
    /** NativeHandling - prefetch */
    protected int nativePrefetch() {
        // A successful native init is reported as the native player being stopped; there is no
        // separate prefetched callback in this context.
        int result = nativeHandler.nativeInit();
        if (result == 0) {
            onNativePlayerStopped();
        }
        return result;
    }
    /** NativeHandling - setrate */
    protected int nativeSetRate() {
        return 0;
    }
    /** NativeHandling - setmediatime */
    protected int nativeSetMediaTime() {
        return 0;
    }
    /** NativeHandling - getclosestsupportedrate */
    protected float nativeGetClosestSupportedRate(float requestedRate) {
        // Every requested rate, including 0 or negative values, maps to 1.0.
        return 1.0f;
    }

    void nativeFeed(long buffer, int size)
    {
        // Forwards the buffer address and byte size to the native handler without checking either
        // value.
        nativeHandler.nativeFeed(buffer, size);
    }
}
