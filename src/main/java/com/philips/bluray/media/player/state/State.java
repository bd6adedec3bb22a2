package com.philips.bluray.media.player.state;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.player.PlayerActions;

/**
 * A state of the player state machine. The context hands every trigger to its current state;
 * a state moves the context on (PlayerActions.transition) and starts the matching task. A trigger
 * a state has no use for is logged and ignored.
 */
public abstract class State {

    private static final String ENTNAME = "com.philips.bluray.media.player.state.State";

    private final String name;

    private final int stateCode;

    /**
     * @param name the name used in the log
     * @param stateCode the javax.media.Controller state code, or -1 for a state between two of
     *            them (the context then reports the state it came from)
     */
    protected State(String name, int stateCode) {
        this.name = name;
        this.stateCode = stateCode;
    }

    public final String getName() {
        return name;
    }

    public final int getStateCode() {
        return stateCode;
    }

    public String toString() {
        return name;
    }

    protected final void ignore(String trigger) {
        Log.debug(ENTNAME, name + "." + trigger + " ignored");
    }

    public void onRealize(PlayerActions ctx) {
        ignore("onRealize");
    }

    public void onPrefetch(PlayerActions ctx) {
        ignore("onPrefetch");
    }

    public void onStart(PlayerActions ctx) {
        ignore("onStart");
    }

    public void onSyncStart(PlayerActions ctx) {
        ignore("onSyncStart");
    }

    public void onSyncStarted(PlayerActions ctx) {
        ignore("onSyncStarted");
    }

    public void onSetMediaTime(PlayerActions ctx) {
        ignore("onSetMediaTime");
    }

    public void onSetRate(PlayerActions ctx) {
        ignore("onSetRate");
    }

    public void onStop(PlayerActions ctx) {
        ignore("onStop");
    }

    public void onStopTimeReached(PlayerActions ctx) {
        ignore("onStopTimeReached");
    }

    public void onDeallocate(PlayerActions ctx) {
        ignore("onDeallocate");
    }

    public void onClose(PlayerActions ctx) {
        ignore("onClose");
    }

    public void onRelease(PlayerActions ctx) {
        ignore("onRelease");
    }

    public void onRealizeComplete(PlayerActions ctx) {
        ignore("onRealizeComplete");
    }

    public void onUnrealizeComplete(PlayerActions ctx) {
        ignore("onUnrealizeComplete");
    }

    public void onNativePlayerIdle(PlayerActions ctx) {
        ignore("onNativePlayerIdle");
    }

    public void onNativePlayerStopped(PlayerActions ctx) {
        ignore("onNativePlayerStopped");
    }

    public void onNativePlayerPlaying(PlayerActions ctx) {
        ignore("onNativePlayerPlaying");
    }

    public void onNativePlayerPaused(PlayerActions ctx) {
        ignore("onNativePlayerPaused");
    }

    public void onNativePlayerError(PlayerActions ctx) {
        ignore("onNativePlayerError");
    }

    public void onNativePlayerEndOfMedia(PlayerActions ctx) {
        ignore("onNativePlayerEndOfMedia");
    }

    public void onNativePlayerDataStarved(PlayerActions ctx) {
        ignore("onNativePlayerDataStarved");
    }
}
