package com.philips.bluray.media.content.audio.pcm;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.NativeHandlerCallback;
import com.philips.bluray.media.support.player.PlayerActionException;
import com.philips.bluray.media.support.player.PlayerActionFailedException;
import com.philips.bluray.media.support.player.PlayerActionTimedOutException;
import com.philips.bluray.media.util.MediaProperties;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

/**
 * Bridge to the native interactive audio players (PCM sound clips). Every native player has an id,
 * given by nativeSetSource; all other calls and all native events name that id. An int result of
 * 0 means the request was accepted.
 *
 * The new player stack calls the natives directly and gets the native events through its own
 * listener. The old stack (content.audio.pcm.Handler) uses the blocking actions below: each
 * makes the native request and waits until the matching native event arrives, or until the
 * action's timeout runs out, like the MPEG NativeHandler does for the single video player.
 */
public class NativeHandler implements NativeHandlerWrapper,
                                      InteractiveAudioPlayerStateNativeEventListener,
                                      InteractiveAudioPlayerRateNativeEventListener,
                                      InteractiveAudioPositionChangedNativeEventListener,
                                      InteractiveAudioEndOfMediaNativeEventListener {

    private final String ENTNAME = getClass().getName();

    private static final long PLAY_TIMEOUT = MediaProperties.getIntProperty("pce_PLAY_TIMEOUT");
    private static final long STOP_TIMEOUT = MediaProperties.getIntProperty("pce_STOP_TIMEOUT");
    private static final long RELEASE_TIMEOUT = MediaProperties.getIntProperty("pce_RELEASE_TIMEOUT");
    private static final long SETMEDIATIME_TIMEOUT = MediaProperties.getIntProperty("pce_SETMEDIATIME_TIMEOUT");
    private static final long PAUSE_TIMEOUT = MediaProperties.getIntProperty("pce_PAUSE_TIMEOUT");
    private static final long UNPAUSE_TIMEOUT = MediaProperties.getIntProperty("pce_UNPAUSE_TIMEOUT");
    private static final long SETRATE_TIMEOUT = MediaProperties.getIntProperty("pce_SETRATE_TIMEOUT");

    /** Kinds of awaited events. */
    private static final int STATE = 0;
    private static final int RATE = 1;
    private static final int POSITION = 2;

    /** Requests confirmed by a state event. */
    private static final int PLAY = 0;
    private static final int STOP = 1;
    private static final int PAUSE = 2;
    private static final int UNPAUSE = 3;
    private static final int RELEASE = 4;
    private static final String[] REQUEST_NAMES = {"play", "stop", "pause", "unpause", "release"};
    /** The PCE state that confirms each request: PLAY, STOP, PAUSED, PLAY, NONE. */
    private static final int[] CONFIRMING_STATES = {3, 1, 2, 3, 0};

    private static NativeHandler instance = null;
    private static final Object instanceLock = new Object();

    /** Native player id (Integer) to its InteractiveAudioHandlerEntry. */
    private final Map entries = new HashMap();

    /**
     * True from the moment a listener hands an event to a waiting requester until that requester
     * has run its callback; the listener thread waits meanwhile, so later events of the player
     * cannot overtake the requester.
     */
    private final Object queueLock = new Object();
    private boolean queueLocked = false;

    public NativeHandler() {
    }

    /**
     * The instance of the old player stack; it listens to the interactive audio native events.
     */
    public static NativeHandler getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new NativeHandler();
                InteractiveAudioPlayerStateListenerManagerFactory.getInstance().getListenerManager().addListener(instance);
                InteractiveAudioPlayerRateListenerManagerFactory.getInstance().getListenerManager().addListener(instance);
                InteractiveAudioPositionChangedListenerManagerFactory.getInstance().getListenerManager().addListener(instance);
                InteractiveAudioEndOfMediaListenerManagerFactory.getInstance().getListenerManager().addListener(instance);
            }
            return instance;
        }
    }

    // ------------------------------------------------------------------ actions (old stack)

    /**
     * Creates a native player for the sound in native memory; the callback gets its id
     * (Integer). Nothing is awaited: the id is the confirmation.
     */
    public void setSource(Handler handler, long buffer, long length, boolean stereo, int freq, int bits,
                          NativeHandlerCallback cb) throws PlayerActionException {
        int id = nativeSetSource(buffer, length, stereo, freq, bits);
        if (id < 0) {
            Log.debug(ENTNAME, "SetSource failed: " + id);
            if (cb != null) {
                cb.onFailure();
            }
            throw new PlayerActionFailedException(id, "setSource action failed");
        }
        synchronized (entries) {
            entries.put(new Integer(id), new InteractiveAudioHandlerEntry(handler));
        }
        Log.debug(ENTNAME, "SetSource success, id=" + id);
        if (cb != null) {
            cb.onSuccess(new Integer(id));
        }
    }

    public void play(int id, NativeHandlerCallback cb) throws PlayerActionException {
        requestState(id, PLAY, PLAY_TIMEOUT, cb);
    }

    public void stop(int id, NativeHandlerCallback cb) throws PlayerActionException {
        requestState(id, STOP, STOP_TIMEOUT, cb);
    }

    public void pause(int id, NativeHandlerCallback cb) throws PlayerActionException {
        requestState(id, PAUSE, PAUSE_TIMEOUT, cb);
    }

    public void unpause(int id, NativeHandlerCallback cb) throws PlayerActionException {
        requestState(id, UNPAUSE, UNPAUSE_TIMEOUT, cb);
    }

    /**
     * Releases the native player; its id is forgotten afterwards.
     */
    public void release(int id, NativeHandlerCallback cb) throws PlayerActionException {
        requestState(id, RELEASE, RELEASE_TIMEOUT, cb);
        synchronized (entries) {
            entries.remove(new Integer(id));
        }
    }

    /**
     * Returns the position (ms) the native player reports, which can differ from the request.
     */
    public long setMediaTime(long time, int id, NativeHandlerCallback cb) throws PlayerActionException {
        InteractiveAudioHandlerEntry entry = getEntry(id, cb);
        synchronized (entry.getPCELock()) {
            synchronized (entry.getPositionEventLock()) {
                entry.setPositionEvent(null);
                checkResult(nativeSetMediaTime(time, id), "setMediaTime", cb);
                entry.setWaitingForPositionChange(true);
                await(entry, POSITION, SETMEDIATIME_TIMEOUT);
                entry.setWaitingForPositionChange(false);
                InteractiveAudioPositionChangedNativeEvent event = entry.getPositionEvent();
                checkTimeout(event == null, "setMediaTime", cb);
                entry.setPositionEvent(null);
                if (cb != null) {
                    cb.onSuccess(new Long(event.getPosition()));
                }
                releaseQueue();
                return event.getPosition();
            }
        }
    }

    /**
     * Rate 0 pauses; any other rate unpauses a paused player first. Returns the rate the native
     * player reports.
     */
    public float setRate(float rate, int id, final NativeHandlerCallback cb) throws PlayerActionException {
        InteractiveAudioHandlerEntry entry = getEntry(id, cb);
        int state;
        synchronized (entry.getStateEventLock()) {
            state = entry.getState();
        }
        if (rate == 0) {
            if (state != 2) {
                pause(id, cb == null ? null : new NativeHandlerCallback() {
                    public void onSuccess(Object result) {
                        cb.onSuccess(new Float(0));
                    }

                    public void onFailure() {
                        cb.onFailure();
                    }
                });
            }
            return 0;
        }
        if (state == 2) {
            unpause(id, null);
        }
        synchronized (entry.getPCELock()) {
            synchronized (entry.getRateEventLock()) {
                entry.setRateEvent(null);
                if (rate == entry.getRate()) {
                    if (cb != null) {
                        cb.onSuccess(new Float(rate));
                    }
                    return rate;
                }
                checkResult(nativeSetRate(rate, id), "setRate", cb);
                entry.setWaitingForRateChange(true);
                await(entry, RATE, SETRATE_TIMEOUT);
                entry.setWaitingForRateChange(false);
                InteractiveAudioPlayerRateNativeEvent event = entry.getRateEvent();
                checkTimeout(event == null, "setRate", cb);
                entry.setRateEvent(null);
                if (cb != null) {
                    cb.onSuccess(new Float(event.getRate()));
                }
                releaseQueue();
                return event.getRate();
            }
        }
    }

    /**
     * Rates 0 and 1 are returned as they are; any other rate is resolved by the native layer.
     */
    public float getClosestSupportedRate(float rate) {
        if (rate == 0 || rate == 1) {
            return rate;
        }
        return nativeGetClosestRate(rate);
    }

    public boolean isPlaying(int id) {
        return getNativeState(id) == 3;
    }

    public boolean isPaused(int id) {
        return getNativeState(id) == 2;
    }

    // ------------------------------------------------------------------ native events

    public void stateChanged(InteractiveAudioPlayerStateNativeEvent event) {
        InteractiveAudioHandlerEntry entry = findEntry(event.getId());
        if (entry == null) {
            return;
        }
        Log.debug(ENTNAME, "stateChanged(event=" + event + ")");
        boolean handedOver = false;
        int oldState;
        synchronized (entry.getStateEventLock()) {
            oldState = entry.getState();
            entry.setState(event.getState());
            if (entry.isWaitingForStateChange()) {
                if (event.getState() == 4) { // STATE_CLOSED wakes any requester, which fails
                    entry.setStateEvent(event);
                    entry.getStateEventLock().notify();
                } else if (entry.getWaitingForState() == event.getState()) {
                    lockQueue();
                    handedOver = true;
                    entry.setStateEvent(event);
                    entry.getStateEventLock().notify();
                }
            }
        }
        if (handedOver) {
            waitForQueue();
            return;
        }
        // not requested by the Handler: the native player changed on its own
        Handler handler = entry.getHandler();
        switch (event.getState()) {
        case 4: // STATE_CLOSED
            handler.closedByNative();
            break;
        case 0: // STATE_NONE
            handler.stateChangedByNative(javax.media.Controller.Realized);
            break;
        case 1: // STATE_STOP
            handler.stateChangedByNative(javax.media.Controller.Prefetched);
            break;
        case 2: // STATE_PAUSED
            handler.rateChangedByNative(0.0F);
            break;
        case 3: // STATE_PLAY; coming out of a pause restores the rate
            if (oldState == 2) {
                handler.rateChangedByNative(entry.getRate());
            } else {
                handler.stateChangedByNative(javax.media.Controller.Started);
            }
            break;
        default:
            break;
        }
    }

    public void rateChanged(InteractiveAudioPlayerRateNativeEvent event) {
        InteractiveAudioHandlerEntry entry = findEntry(event.getId());
        if (entry == null) {
            return;
        }
        Log.debug(ENTNAME, "rateChanged(event=" + event + ")");
        boolean handedOver = false;
        synchronized (entry.getRateEventLock()) {
            entry.setRate(event.getRate());
            if (entry.isWaitingForRateChange()) {
                lockQueue();
                handedOver = true;
                entry.setRateEvent(event);
                entry.getRateEventLock().notify();
            }
        }
        if (handedOver) {
            waitForQueue();
            return;
        }
        entry.getHandler().rateChangedByNative(event.getRate());
    }

    public void positionChanged(InteractiveAudioPositionChangedNativeEvent event) {
        InteractiveAudioHandlerEntry entry = findEntry(event.getId());
        if (entry == null) {
            return;
        }
        Log.debug(ENTNAME, "positionChanged(event=" + event + ")");
        boolean handedOver = false;
        synchronized (entry.getPositionEventLock()) {
            if (entry.isWaitingForPositionChange()) {
                lockQueue();
                handedOver = true;
                entry.setPositionEvent(event);
                entry.getPositionEventLock().notify();
            }
        }
        if (handedOver) {
            waitForQueue();
            return;
        }
        entry.getHandler().positionChangedByNative(event.getPosition());
    }

    /**
     * Never awaited: the Handler reports end of media at the stop that follows.
     */
    public void endOfMedia(InteractiveAudioEndOfMediaNativeEvent event) {
        InteractiveAudioHandlerEntry entry = findEntry(event.getId());
        if (entry == null) {
            return;
        }
        Log.debug(ENTNAME, "endOfMedia(event=" + event + ")");
        entry.getHandler().endOfMediaFromNative();
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Makes a request that the native player confirms by reaching the request's state.
     */
    private void requestState(int id, int request, long timeout, NativeHandlerCallback cb)
            throws PlayerActionException {
        String action = REQUEST_NAMES[request];
        InteractiveAudioHandlerEntry entry = getEntry(id, cb);
        synchronized (entry.getPCELock()) {
            synchronized (entry.getStateEventLock()) {
                entry.setStateEvent(null);
                Log.debug(ENTNAME, "calling " + action + ", id=" + id);
                int result;
                switch (request) {
                case PLAY:
                    result = nativePlay(id);
                    break;
                case STOP:
                    result = nativeStop(id);
                    break;
                case PAUSE:
                    result = nativePause(id);
                    break;
                case UNPAUSE:
                    result = nativeUnpause(id);
                    break;
                default:
                    result = nativeRelease(id);
                }
                checkResult(result, action, cb);
                entry.setWaitingForState(CONFIRMING_STATES[request]);
                entry.setWaitingForStateChange(true);
                await(entry, STATE, timeout);
                entry.setWaitingForStateChange(false);
                InteractiveAudioPlayerStateNativeEvent event = entry.getStateEvent();
                // a CLOSED event is handed to any requester: the action failed
                checkTimeout(event == null || event.getState() == 4, action, cb);
                entry.setStateEvent(null);
                Log.debug(ENTNAME, action + " success, id=" + id);
                if (cb != null) {
                    cb.onSuccess(null);
                }
                releaseQueue();
            }
        }
    }

    /**
     * Waits, holding the lock of the kind, until the event of that kind is handed over or the
     * timeout runs out. A timeout of 0 or less does not wait.
     */
    private void await(InteractiveAudioHandlerEntry entry, int kind, long timeout) {
        Object lock = (kind == STATE) ? entry.getStateEventLock()
                : (kind == RATE) ? entry.getRateEventLock() : entry.getPositionEventLock();
        long end = System.currentTimeMillis() + timeout;
        long waitTime = timeout;
        try {
            while (pending(entry, kind) == null && waitTime > 0) {
                lock.wait(waitTime);
                waitTime = end - System.currentTimeMillis();
            }
        } catch (InterruptedException e) {
            Log.debug(ENTNAME, "wait for native event interrupted");
        }
    }

    private EventObject pending(InteractiveAudioHandlerEntry entry, int kind) {
        switch (kind) {
        case STATE:
            return entry.getStateEvent();
        case RATE:
            return entry.getRateEvent();
        default:
            return entry.getPositionEvent();
        }
    }

    private void checkResult(int result, String action, NativeHandlerCallback cb) throws PlayerActionFailedException {
        if (result != 0) {
            Log.debug(ENTNAME, action + " failed: " + result);
            if (cb != null) {
                cb.onFailure();
            }
            throw new PlayerActionFailedException(result, action + " action failed");
        }
    }

    private void checkTimeout(boolean failed, String action, NativeHandlerCallback cb)
            throws PlayerActionTimedOutException {
        if (failed) {
            Log.info(ENTNAME, action + " timed out or cancelled");
            if (cb != null) {
                cb.onFailure();
            }
            throw new PlayerActionTimedOutException(action + " action failed, timeout while waiting for event");
        }
    }

    private InteractiveAudioHandlerEntry getEntry(int id, NativeHandlerCallback cb) throws PlayerActionFailedException {
        InteractiveAudioHandlerEntry entry = findEntry(id);
        if (entry == null) {
            if (cb != null) {
                cb.onFailure();
            }
            throw new PlayerActionFailedException(-1, "no native player with id " + id);
        }
        return entry;
    }

    private InteractiveAudioHandlerEntry findEntry(int id) {
        synchronized (entries) {
            return (InteractiveAudioHandlerEntry) entries.get(new Integer(id));
        }
    }

    private int getNativeState(int id) {
        InteractiveAudioHandlerEntry entry = findEntry(id);
        if (entry == null) {
            return 0;
        }
        synchronized (entry.getStateEventLock()) {
            return entry.getState();
        }
    }

    private void lockQueue() {
        synchronized (queueLock) {
            queueLocked = true;
        }
    }

    private void releaseQueue() {
        synchronized (queueLock) {
            queueLocked = false;
            queueLock.notifyAll();
        }
    }

    private void waitForQueue() {
        synchronized (queueLock) {
            while (queueLocked) {
                try {
                    queueLock.wait();
                } catch (InterruptedException ignore) {
                    // keep waiting
                }
            }
        }
    }

    // ------------------------------------------------------------------ NativeHandlerWrapper

    /**
     * Returns the id of the new native player, or a negative error code.
     */
    public native int nativeSetSource(long buffer, long length, boolean stereo, int freq, int bits);

    public native int nativePlay(int id);

    public native int nativeStop(int id);

    public native int nativeRelease(int id);

    public native int nativePause(int id);

    public native int nativeUnpause(int id);

    public native int nativeSetMediaTime(long newtime, int id);

    public native int nativeSetRate(float rate, int id);

    public native float nativeGetClosestRate(float rate);
}
