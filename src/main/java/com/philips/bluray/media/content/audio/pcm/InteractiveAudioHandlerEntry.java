/*
 * Keeps per-handler bookkeeping for interactive audio: the last known state and rate, and flags
 * saying whether a wait on a state, rate or position change is in progress. It also holds the last
 * native event of each kind. Separate lock objects are exposed for player operations and for each
 * event kind, so code can synchronize and wait on them independently. The entry never locks
 * anything itself, so all thread safety rests on callers holding the matching lock.
 */
package com.philips.bluray.media.content.audio.pcm;

/**
 * Keeps the state of an interactive audio handler.
 */
public class InteractiveAudioHandlerEntry {

    private Handler handler;

    /**
     * State starts at 0 and rate at 1.0; both change only through their setters.
     */
    private int state;
    private float rate;
    /**
     * Handed out by getPCELock; this class never synchronizes on it.
     */
    private final Object pceLock = new Object();
    private final Object stateEventLock = new Object();
    private final Object positionEventLock = new Object();
    private final Object rateEventLock = new Object();

    private boolean waitingForStateChange = false;
    /**
     * -1 means no target state is recorded.
     */
    private int waitingForState = -1;
    private boolean waitingForRateChange = false;
    private boolean waitingForPositionChange = false;

    /**
     * Last native events stored by callers, null until set.
     */
    private InteractiveAudioPlayerStateNativeEvent stateEvent = null;
    private InteractiveAudioPlayerRateNativeEvent rateEvent = null;
    private InteractiveAudioPositionChangedNativeEvent positionEvent = null;

    public InteractiveAudioHandlerEntry(Handler handler) {
        this.handler = handler;
        this.state = 0;
        this.rate = 1.0F;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public Handler getHandler() {
        return handler;
    }

    public Object getPCELock() {
        return pceLock;
    }

    public Object getStateEventLock() {
        return stateEventLock;
    }

    public Object getRateEventLock() {
        return rateEventLock;
    }

    public Object getPositionEventLock() {
        return positionEventLock;
    }

    public boolean isWaitingForPositionChange() {
        return waitingForPositionChange;
    }

    public void setWaitingForPositionChange(boolean waitingForPositionChange) {
        this.waitingForPositionChange = waitingForPositionChange;
    }

    public boolean isWaitingForRateChange() {
        return waitingForRateChange;
    }

    public void setWaitingForRateChange(boolean waitingForRateChange) {
        this.waitingForRateChange = waitingForRateChange;
    }

    public int getWaitingForState() {
        return waitingForState;
    }

    public void setWaitingForState(int waitingForState) {
        this.waitingForState = waitingForState;
    }

    public boolean isWaitingForStateChange() {
        return waitingForStateChange;
    }

    public void setWaitingForStateChange(boolean waitingForStateChange) {
        this.waitingForStateChange = waitingForStateChange;
    }

    public InteractiveAudioPositionChangedNativeEvent getPositionEvent() {
        return positionEvent;
    }

    public void setPositionEvent(InteractiveAudioPositionChangedNativeEvent positionEvent) {
        this.positionEvent = positionEvent;
    }

    public InteractiveAudioPlayerRateNativeEvent getRateEvent() {
        return rateEvent;
    }

    public void setRateEvent(InteractiveAudioPlayerRateNativeEvent rateEvent) {
        this.rateEvent = rateEvent;
    }

    public InteractiveAudioPlayerStateNativeEvent getStateEvent() {
        return stateEvent;
    }

    public void setStateEvent(InteractiveAudioPlayerStateNativeEvent stateEvent) {
        this.stateEvent = stateEvent;
    }
}
