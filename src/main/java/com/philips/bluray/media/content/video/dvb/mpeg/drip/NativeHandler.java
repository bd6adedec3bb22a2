/*
 * Runs control calls for the dripfeed video stream on one process-wide instance. Each of init,
 * release, play and stop makes its native call under one lock and treats a non-zero return code as
 * failure. It then calls the optional callback's failure or success hook; on failure it also
 * throws PlayerActionFailedException carrying that code. Callbacks therefore run on the caller's
 * thread while the lock is held. feed drops data while secondary video is reported available and
 * only logs a failing return.
 */
package com.philips.bluray.media.content.video.dvb.mpeg.drip;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.NativeHandlerCallback;
import com.philips.bluray.media.support.player.PlayerActionException;
import com.philips.bluray.media.support.player.PlayerActionFailedException;

/**
 * This class provides methods to operate natively on a video/dvb.mpeg.drip
 * stream, like play, stop, feed etc.
 */
public class NativeHandler implements NativeHandlerWrapper {
    /**
     * Only one instance of this class is allowed.
     */
    private static NativeHandler instance = null;

    /**
     * Guards lazy creation in getInstance; it is separate from pceLock, so getting the instance
     * never waits on a running native call.
     */
    private static final Object instanceLock = new Object();

    /**
     * Lock for controlling access.
     */
    private final Object pceLock = new Object();

    /**
     * Constructor.
     */
    protected NativeHandler() {
    }

    /**
     * Gets the NativeHandler object.
     * @return the NativeHandler
     */
    public static NativeHandler getInstance() {
        // The check and the creation share one lock, so threads racing on first use still get the
        // same object.
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new NativeHandler();
            }
            return instance;
        }

    }

    /**
     * The int-returning native calls count as success only when they return 0.
     */
    public native int nativePlay();

    public native int nativeStop();

    public native int nativeInit();

    public native int nativeRelease();

    public native int nativeFeed(long offset, int length);

    public native boolean nativeIsSecondaryVideoAvailable();

    public void init(NativeHandlerCallback cb) throws PlayerActionException {
        synchronized (pceLock) {
            // The call goes through the wrapper rather than nativeInit directly, so an overriding
            // subclass can replace the native layer.
            int ret = getNativeHandlerWrapper().nativeInit();
            if (ret != 0) {
                Log.debug(this.getClass().getName(), "Init failed: " + ret);
                if (cb != null) {
                    cb.onFailure();
                }
                // The exception follows onFailure, so a caller gets both: a return of 5 gives
                // onFailure, then an exception carrying 5.
                throw new PlayerActionFailedException(ret, "init action failed");
            } else { // success
                Log.debug(this.getClass().getName(), "Init success");
                if (cb != null) {
                    cb.onSuccess(null);
                }
            }
        }
    }

    public void release(NativeHandlerCallback cb) throws PlayerActionException {
        synchronized (pceLock) {
            // Same pattern as init: a non-zero code means failure hook, then exception.
            int ret = getNativeHandlerWrapper().nativeRelease();
            if (ret != 0) {
                Log.debug(this.getClass().getName(), "Release failed: " + ret);
                if (cb != null) {
                    cb.onFailure();
                }
                throw new PlayerActionFailedException(ret, "Release action failed");
            } else { // success
                Log.debug(this.getClass().getName(), "Release success");
                if (cb != null) {
                    cb.onSuccess(null);
                }
            }
        }
    }

    public void play(NativeHandlerCallback cb) throws PlayerActionException {
        synchronized (pceLock) {
            // Same pattern as init, with play-specific log and message text.
            int ret = getNativeHandlerWrapper().nativePlay();
            if (ret != 0) {
                Log.debug(this.getClass().getName(), "Play failed: " + ret);
                if (cb != null) {
                    cb.onFailure();
                }
                throw new PlayerActionFailedException(ret, "play action failed");
            } else { // success
                Log.debug(this.getClass().getName(), "Play success");
                if (cb != null) {
                    cb.onSuccess(null);
                }
            }

        }
    }

    public void stop(NativeHandlerCallback cb) throws PlayerActionException {
        synchronized (pceLock) {
            // Unlike the other control calls, stop also logs before the native call, so a call
            // that never returns still leaves a trace.
            Log.debug(this.getClass().getName(), "calling Stop");
            int ret = getNativeHandlerWrapper().nativeStop();
            if (ret != 0) {
                Log.debug(this.getClass().getName(), "Stop failed: " + ret);
                if (cb != null) {
                    cb.onFailure();
                }
                throw new PlayerActionFailedException(ret, "stop action failed");
            } else { // success
                Log.debug(this.getClass().getName(), "Stop success");
                if (cb != null) {
                    cb.onSuccess(null);
                }
            }

        }
    }

    public void feed(long offset, int length) {
        synchronized (pceLock) {
            // While secondary video is available the data is dropped: no bytes reach the native
            // layer and the caller gets no error.
            if (getNativeHandlerWrapper().nativeIsSecondaryVideoAvailable()) {
                Log.info(this.getClass().getName(), "background is not allowed to change when playlist with pip is playing.");
                return;
            }

            int ret = getNativeHandlerWrapper().nativeFeed(offset, length);

            // Unlike the control calls, a failing feed neither throws nor passes its code on.
            if (ret != 0) {
                Log.warning(this.getClass().getName(), "feed call failed");
            }
        }
    }

    /**
     * Returns this object by default, so the native methods declared above are the ones invoked.
     */
    protected NativeHandlerWrapper getNativeHandlerWrapper() {
        return this;
    }
}
