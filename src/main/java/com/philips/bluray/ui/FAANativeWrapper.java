/*
 * Declares native entry points for frame-accurate animations, reached through the shared instance
 * nw or, for player events, statically. Most methods take a long context handle, and RingBuffer
 * treats a handle of 0 as a destroyed animation. MediaTime is a small holder that a native call
 * fills in for the caller.
 */
package com.philips.bluray.ui;

import java.awt.Image;

public class FAANativeWrapper {
    public static FAANativeWrapper nw = new FAANativeWrapper();

    public native float nGetFrameRate();

    public native float nGetDefaultFrameRate();

    public native void nSetDefaultFrameRate(float frameRate);

    public native boolean nIsAnimated(long faaContext);

    public native void nStart(long faaContext);

    public native void nStop(long faaContext);

    public native void nResetTimer(long faaContext, boolean started,
            long mediaTime, long resetTime);

    public native long nGetCompletedFrameCount(long faaContext);

    public native static void nPlayerStateChanged(int state);

    public native static void nPlaybackRateChanged(float value);

    public native long nCreateImageFrameAccurateAnimation(int imageCount,
            Image[] images, int[] repeatCounts, int x, int y, int width,
            int height, int scaleFactor, int playMode, boolean lockedToVideo,
            boolean hasTimer, long startTicks, long stopTicks);

    public native long nCreateSyncFrameAccurateAnimation(int imageCount,
            Image[] images, int[] repeatCounts, int x, int y, int width,
            int height, int scaleFactor, int playMode, boolean lockedToVideo,
            boolean hasTimer, long startTicks, long stopTicks);

    public native int nGetPosition(long faaContext);

    public native void nSetPosition(long faaContext, int pos);

    public native void nFaaDestroy(long faaContext);

    public native void nResetPlayMode(long faaContext, int playMode);

    public native void nSetLocation(long pFAAContext, int x, int y);

    public native void nSetSize(long pFAAContext, int scaledW, int scaledH);

    public native void nFinishDrawing(long faaContext, long frameNumber,
            int bufferIndex, int repeatCount);

    public native void nGetImagePointers(long pFAAContext, Image[] imgs);

    /**
     * Fills the caller's MediaTime holder. RingBuffer relies on the stored value only when this
     * returns true.
     */
    public native boolean nGetMediaTime(long pFAAContext, MediaTime mediaTime);

    public native long nGetCurrentFrameNumber(long pFAAContext);

    public static class MediaTime {
        /**
         * Holds Long.MIN_VALUE until a native call overwrites it.
         */
        public long mediaTime = Long.MIN_VALUE;
    }

}
