package org.bluray.ui;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.logger.Log;
import com.philips.bluray.ui.FAANativeWrapper;
import com.philips.bluray.ui.FAASystem;
import com.philips.bluray.ui.RingBuffer;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;

import javax.media.Time;

/**
 * Synchronized frame accurate animation.
 * 
 */
public class SyncFrameAccurateAnimation extends FrameAccurateAnimation {
    private static final String ENT_NAME = SyncFrameAccurateAnimation.class
            .getName();
    /**
     * Nanoseconds per second, used to convert between seconds and media time.
     */
    private static final long ONE_SECOND_NS = 1000000000L;
    /**
     * -1 means no frame yet; valid frame numbers are >= 0, so the first call always passes the
     * strictly-increasing check.
     */
    private volatile long lastStartDrawingFrameNumber = -1;
    private volatile long lastFinishDrawingFrameNumber = -1;
    /**
     * True from a successful startDrawing until the matching finishDrawing; other startDrawing
     * callers wait on lock meanwhile.
     */
    private volatile boolean startDrawingPending = false;
    private RingBuffer ringBuffer = null;
    private Image[] images = null;
    private int[] repeatCount = null;
    /**
     * Length of one full repeatCount cycle in display periods; for {2, 0, 3} it is 5.
     */
    private int sumOfRC = 0;

    SyncFrameAccurateAnimation() {
    }

    /**
     * Creates a synchronized frame accurate animation with a number of
     * BufferedImages as internal double buffering. The application can draw
     * into one of the internal images and request the player to show it as part
     * of the animation sequence. In that way the effect of a synchronized
     * animation is achieved.
     * 
     * @param size
     *            a Java AWT Dimension containing width and height
     * @param ringBufferSize
     *            the size of the internally managed ring buffer
     * @param params
     *            an instance of AnimationParameters
     * @return an image synchronized frame accurate animation
     * @throws NullPointerException
     *             if any argument is null
     * @throws IllegalArgumentException
     *             <ul>
     *             <li> if ringBufferSize < 1
     *             <li> if animationParameters.lockedToVideo is true
     *             <li> if animationParameters.repeatCount is not null and
     *             contains negative value or if all is equal to 0
     *             </ul>
     */
    public static SyncFrameAccurateAnimation getInstance(Dimension size,
            int ringBufferSize, AnimationParameters params)
            throws NullPointerException, IllegalArgumentException {

        if (null == size || null == params) {
            throw new NullPointerException();
        }

        if (ringBufferSize < 1) {
            throw new IllegalArgumentException();
        }

        // animations locked to video are not supported
        if (params.lockedToVideo) {
            throw new IllegalArgumentException();
        }

        if (null != params.repeatCount) {
            boolean allZero = true;
            for (int i = 0; i < params.repeatCount.length; i++) {
                if (params.repeatCount[i] < 0) {
                    throw new IllegalArgumentException(
                            "repeatCount entries must be >= 0");
                }
                if (params.repeatCount[i] > 0) {
                    allZero = false;
                }
            }
            if (allZero) {
                throw new IllegalArgumentException(
                        "it is not allowed to have all repeat count entries 0 (zero)");
            }
        }

        SyncFrameAccurateAnimation ret = new SyncFrameAccurateAnimation();
        ret.animationParameters = params.copy();

        long startTicks = 0;
        long stopTicks = 0;
        boolean hasTimer = null != params.faaTimer;

        if (hasTimer) {
            startTicks = params.faaTimer.getStartTime().getNanoseconds();
            // convert to 45 kHz ticks (45 ticks per millisecond)
            startTicks = startTicks / 1000000;
            startTicks *= 45;
            stopTicks = params.faaTimer.getStopTime().getNanoseconds();
            // convert to 45 kHz ticks (45 ticks per millisecond)
            stopTicks = stopTicks / 1000000;
            stopTicks *= 45;
        }

        // One screen-compatible image per ring buffer slot, all of the requested size.
        ret.images = new Image[ringBufferSize];
        for (int i = 0; i < ringBufferSize; i++) {
            GraphicsConfiguration gc = GraphicsEnvironment
                    .getLocalGraphicsEnvironment().getDefaultScreenDevice()
                    .getDefaultConfiguration();
            ret.images[i] = gc.createCompatibleImage(size.width, size.height);
            Log.debug(ENT_NAME, "getInstance(): image[" + i + "]="
                    + ret.images[i]);
        }

        Log.info(ENT_NAME, "getInstance()");

        // copy the repeatCount into a primitive array while checking for null
        int[] rc = new int[ringBufferSize];
        // rc always has ringBufferSize entries for the native side, while repeatCount keeps its
        // own length for getRealRepeatCount. Entries of rc past the end of repeatCount stay 0.
        if (null != params.repeatCount) {
            ret.repeatCount = new int[params.repeatCount.length];
            for (int i = 0; i < params.repeatCount.length; i++) {
                ret.repeatCount[i] = params.repeatCount[i];
                if (i < ringBufferSize) {
                    rc[i] = params.repeatCount[i];
                }
            }
        } else {
            // in case the repeat count is absent we set the time for each frame
            // to the smallest possible duration:
            // 1 / Video_rendering_frame_rate
            // This is equivalent to giving each frame a repeat count of 1
            ret.repeatCount = new int[] { 1 };

            for (int i = 0; i < ringBufferSize; i++) {
                rc[i] = 1;
            }
        }

        // For the default {1} this is 1, so each frame number advances one display period.
        for (int i = 0; i < ret.repeatCount.length; i++) {
            ret.sumOfRC += ret.repeatCount[i];
        }

        // create a sync animation with exactly ringBufferSize frames that "loop
        // back"
        // to enable continuous playback
        ret.pFAAContext = FAANativeWrapper.nw
                .nCreateSyncFrameAccurateAnimation(ringBufferSize, ret.images,
                        rc, ret.getX(), ret.getY(), size.width, size.height,
                        params.scaleFactor, 1,
                        params.lockedToVideo, hasTimer, startTicks, stopTicks);

        ret.setSize(size);
        // The ring buffer shares this instance's lock, which is why startDrawing must recheck the
        // context after getNextBuffer.
        ret.ringBuffer = new RingBuffer(ret, ret.images, ret.lock);
        // The listener is keyed by the native context, so destroy removes it before the context is
        // freed and zeroed.
        FAASystem.addBlitPerformedListener(ret.pFAAContext, ret.ringBuffer);
        FAASystem.putAppId(ret, AppInfo.getAppId());

        return ret;
    }

    /**
     * Returns a Graphics2D object where the next frame should be drawn into.
     * The method will return null if the animation has been destroyed or if
     * the requested frame can no longer be shown in time.
     * 
     * @param frameNumber
     *            arbitrary integer identifying this frame. Later the
     *            frameNumber is used on the invocation of {@link #finishDrawing
     *            finishDrawing}.
     * @return a Graphics2D object on which the application can call its
     *         rendering primitives
     * @throws IllegalArgumentException
     *             if frameNumber < 0 or if the last invocation of
     *             startDrawing was using a frame number >=
     *             <code>frameNumber</code>.
     */
    public Graphics2D startDrawing(long frameNumber)
            throws IllegalArgumentException {
        Log.debug(ENT_NAME, "entering startDrawing()");

        synchronized (lock) {
            if (0 == this.pFAAContext) {
                return null;
            }

            // This check runs again after the wait, because another thread may take a higher frame
            // number while this one is blocked.
            if (frameNumber < 0 || frameNumber <= lastStartDrawingFrameNumber) {
                throw new IllegalArgumentException();
            }

            // check whether another thread is currently drawing
            while (startDrawingPending) {
                try {
                    Log.debug(ENT_NAME,
                            "startDrawing(): Waiting for pending drawing");
                    // wait releases the lock; finishDrawing wakes waiters with notifyAll. An
                    // interrupt is logged and the loop continues, so it never ends the wait.
                    lock.wait();
                } catch (InterruptedException e) {
                    Log.error(ENT_NAME, e.toString());
                }
            }

            if (0 == this.pFAAContext) {
                return null;
            }

            if (frameNumber <= lastStartDrawingFrameNumber) {
                throw new IllegalArgumentException();
            }
            // Recorded before the in-time check, so a late frame still uses up its number and the
            // next call must pass a larger one.
            lastStartDrawingFrameNumber = frameNumber;
            Graphics2D g2ring = ringBuffer.getNextBuffer(frameNumber,
                    super.animationParameters.faaTimer);

            // since we release the lock while blocking on ringBuffer, this
            // instance could have
            // been destroyed in the mean time
            if (0 == this.pFAAContext) {
                Log.debug(ENT_NAME,
                        "startDrawing(): destroy has been called, so we return");
                return null;
            }

            // The wait for a free buffer was interrupted: nothing was reserved.
            if (null == g2ring) {
                return null;
            }

            if (isFrameNumberInTime(frameNumber)) {
                Log.debug(ENT_NAME,
                        "startDrawing(): frame number is on time, fn="
                                + frameNumber);
                // Pending is set only when a graphics object is handed out; a null result leaves
                // nothing to finish.
                startDrawingPending = true;
                return g2ring;

            } else {
                Log.debug(ENT_NAME,
                        "startDrawing(): frame number is *NOT* on time, fn="
                                + frameNumber);
                // A late frame's buffer goes back to the ring at once, since no finishDrawing will
                // follow.
                ringBuffer.releaseBuffer();
                return null;
            }
        }
    }

    private boolean isFrameNumberInTime(long frameNumber) {
        boolean ret = true;

        // the expected real repeat count from beginning of first frame to
        // "frameNumber" frame has to be determined
        long realRepeatCount = getRealRepeatCount(0, frameNumber);

        long t0 = System.currentTimeMillis();
        // Example: 48 periods at 24 fps gives 2.0 s, which is 2,000,000,000 ns. The division is
        // done in floating point.
        double dFrameTime = (realRepeatCount / getFrameRate()) * ONE_SECOND_NS;

        // Values outside the long range, and NaN, become 0, which counts as in time unless media
        // time has passed 0.
        long frameTime = dFrameTime > (double) Long.MIN_VALUE
                && dFrameTime < (double) Long.MAX_VALUE ? (long) dFrameTime : 0;

        // take the startTime into account if we have a timer
        if (null != super.animationParameters.faaTimer) {
            // frameTime is relative to the timer start, while media time is absolute, so the start
            // time is added before comparing.
            frameTime += super.animationParameters.faaTimer.getStartTime()
                    .getNanoseconds();
        }

        FAANativeWrapper.MediaTime mt = new FAANativeWrapper.MediaTime();

        // If the media time cannot be read, the frame counts as in time.
        if (FAANativeWrapper.nw.nGetMediaTime(pFAAContext, mt)) {
            if (frameTime < mt.mediaTime) {
                ret = false;
                Log.debug(ENT_NAME, "isFrameNumberInTime(): animationFrameTime="
                        + frameTime + ", mediaTime=" + mt.mediaTime
                        + ", calculation took "
                        + (System.currentTimeMillis() - t0) + "ms");
            }
        }

        return ret;
    }

    /**
     * Called by the application to signal that it has finished drawing one
     * frame into the temporal image sequence. Returns false if the frame
     * could not be scheduled in time for display.
     * 
     * @param frameNumber
     *            the identifier of the current frame
     * @return true if the frame was scheduled for display, false if it was
     *         too late or the animation has been destroyed
     * @throws IllegalArgumentException
     *             if frameNumber < 0 or
     *             <code>frameNumber <= frameNumber<sub>from last invocation</sub>
     *             </code>or if <code>frameNumber</code> is
     *             different than frame of the last {@link #startDrawing
     *             startDrawing}.
     */
    public boolean finishDrawing(long frameNumber)
            throws IllegalArgumentException {
        synchronized (lock) {
            if (0 == this.pFAAContext) {
                return false;
            }
            // The two-argument overload takes the same lock again; Java monitors are reentrant.
            return finishDrawing(frameNumber, null);
        }
    }

    /**
     * Called by the application to signal that it has finished drawing one
     * frame into the temporal image sequence. Returns false if the frame
     * could not be scheduled in time for display.
     * 
     * @param frameNumber
     *            the identifier of the current frame
     * @param rects
     *            the areas that have been drawn; not used by this
     *            implementation
     * @return true if the frame was scheduled for display, false if it was
     *         too late or the animation has been destroyed
     * @throws IllegalArgumentException
     *             if frameNumber < 0 or
     *             <code>frameNumber <= frameNumber<sub>from last invocation</sub>
     *             </code>or if <code>frameNumber</code> is
     *             different than frame of the last {@link #startDrawing
     *             startDrawing}.
     */
    public boolean finishDrawing(long frameNumber, Rectangle[] rects)
            throws IllegalArgumentException {
        synchronized (lock) {
            if (0 == this.pFAAContext) {
                return false;
            }

            // frame number must be non-negative, increasing and match the
            // last startDrawing
            if (frameNumber < 0
                    || frameNumber <= lastFinishDrawingFrameNumber
                    || frameNumber != this.lastStartDrawingFrameNumber) {
                throw new IllegalArgumentException();
            }

            // Cleared before the in-time check, so a late finish also releases threads waiting in
            // startDrawing.
            startDrawingPending = false;
            lock.notifyAll();

            // Must use the previous finished frame number, so this runs before
            // lastFinishDrawingFrameNumber is updated below.
            int realRepeatCount = getRealRepeatCount(lastFinishDrawingFrameNumber,
                    frameNumber);

            lastFinishDrawingFrameNumber = frameNumber;

            // check whether the animation for this frame would be too late
            if (isFrameNumberInTime(frameNumber)) {
                // schedule the buffer for display
                int index = ringBuffer.getBufferNumber(frameNumber);
                Log.debug(ENT_NAME, "finishDrawing(): scheduling, index="
                        + index + ", frameNumber=" + frameNumber);
                // realRepeatCount is the display span from the previous finished frame to this
                // one.
                FAANativeWrapper.nw.nFinishDrawing(this.pFAAContext,
                        frameNumber, index, realRepeatCount);
                return true;
            } else {
                Log.debug(ENT_NAME,
                        "finishDrawing(): not ready in time for frame="
                                + frameNumber);
                ringBuffer.releaseBuffer();
                // return false to signal the application that the last frame
                // took too long to render
                return false;
            }
        }
    }

    /**
     * Returns the real repeat count, i.e. the sum of the repeat counts of the
     * frames between the two frame numbers, wrapping around the repeat count
     * sequence.
     */
    private int getRealRepeatCount(long fromFrameNumber,
            long frameNumber) {
        // -1 means there was no previous frame, so count from 0
        long lastFrame = (fromFrameNumber == -1) ? 0
                : fromFrameNumber;

        // stays 1 if the calculation of full sequences overflows
        int realRepeatCount = 1;

        // number of entries in one full repeat count sequence
        int sequenceLength = repeatCount.length;

        // 1. step: we calculate the repeat count of all looped full sequences
        // (could be 0)
        long quot64 = (frameNumber - lastFrame) / sequenceLength;

        // The bounds are exclusive, so a quotient of exactly Integer.MIN_VALUE or MAX_VALUE is
        // also handled as overflow.
        if (quot64 > Integer.MIN_VALUE && quot64 < Integer.MAX_VALUE) {
            realRepeatCount = (int) quot64;
            realRepeatCount *= sumOfRC;
        } else {
            Log.error(ENT_NAME,
                    "Overflow while calculating real repeat count");
        }

        // 2. step: if there are frames remaining, after all looped full
        // sequences, we add them
        long rem64 = (frameNumber - lastFrame) % sequenceLength;
        // Example with repeatCount {2, 0, 3}, lastFrame 1 and frameNumber 8: quotient 2 gives 10,
        // remainder 1, offset (8 - 1) % 3 = 1, adding repeatCount[1] = 0, total 10.
        long ofs64 = (frameNumber - rem64) % sequenceLength;
        int offset = 0;

        if (ofs64 > Integer.MIN_VALUE && ofs64 < Integer.MAX_VALUE) {
            offset = (int) ofs64;
        }

        // If frameNumber is below lastFrame the remainder is negative and this loop does not run.
        for (int k = 0; k < rem64; k++) {
            realRepeatCount += repeatCount[(k + offset) % sequenceLength];
        }
        return realRepeatCount;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.bluray.ui.FrameAccurateAnimation#getAnimationFrameTime(long)
     */
    public Time getAnimationFrameTime(long frameNumber)
            throws IllegalStateException {
        synchronized (lock) {
            if (0 == this.pFAAContext) {
                return null;
            }

            // Check to assure animation is running
            if (!isAnimated() || animationParameters.faaTimer == null) {
                Log.debug(ENT_NAME, "The animation is not running"
                        + ", isAnimated=" + isAnimated() + ", timer="
                        + animationParameters.faaTimer);
                throw new IllegalStateException("The animation is not running");
            }

            Time ret = null;

            FAANativeWrapper.MediaTime mt = new FAANativeWrapper.MediaTime();

            // If the media time cannot be read, the result is null rather than an exception.
            if (FAANativeWrapper.nw.nGetMediaTime(pFAAContext, mt)) {
                // get current moca mediaTime
                double mst = mt.mediaTime / (double) ONE_SECOND_NS;
                float fps = getFrameRate();
                // snap to the start of the current frame
                double currentAnimationFrameTime = Math.floor(mst * fps) / fps;
                // get current frame number
                long aniFrameNumber = FAANativeWrapper.nw
                        .nGetCurrentFrameNumber(pFAAContext);
                // -1 from the native side means no frame is current yet, so the timer's start time
                // is returned.
                if (aniFrameNumber == -1) {
                    return animationParameters.faaTimer.getStartTime();
                }
                double newAnimationFrameTime;
                // calculate the new animation frame time
                if (aniFrameNumber > frameNumber) {
                    // The smaller frame number always goes first so the span passed to
                    // getRealRepeatCount is not negative. The count is divided by fps to get
                    // seconds.
                    newAnimationFrameTime = currentAnimationFrameTime
                            - getRealRepeatCount(frameNumber,
                                    aniFrameNumber)
                            / fps;
                } else {
                    newAnimationFrameTime = currentAnimationFrameTime
                            + getRealRepeatCount(aniFrameNumber,
                                    frameNumber)
                            / fps;
                }
                ret = new Time(newAnimationFrameTime);
            }

            return ret;
        }
    }

    /**
     * <p>
     * Removes this FrameAccurateAnimation from its container Graphics and
     * releases all resources associated with it.
     * 
     * <p>
     * After a graphics is destroyed any methods to it are ignored or throw
     * IllegalStateException.
     */
    public void destroy() {
        synchronized (lock) {
            if (0 == this.pFAAContext) {
                return;
            }
            FAASystem.removeAppId(this);
            FAASystem.removeBlitPerformedListener(this.pFAAContext);
            Log.info(ENT_NAME, "SyncFrameAccurateAnimation.destroy()");
            FAANativeWrapper.nw.nFaaDestroy(this.pFAAContext);
            this.pFAAContext = 0;
            startDrawingPending = false;
            lock.notifyAll();

            // Each image is flushed before the array and ring buffer are dropped.
            for (int i = 0; i < images.length; i++) {
                Log.debug(ENT_NAME,
                        "SyncFrameAccurateAnimation.destroy(): flushing image["
                                + i + "]=" + images[i] + ", class="
                                + images[i].getClass().getName());
                images[i].flush();
                images[i] = null;
            }
            this.images = null;
            this.animationParameters = null;
            this.ringBuffer.releaseAllBuffers();
            this.ringBuffer = null;

            super.destroy();

            // Runs after the images are flushed and all references to them have been cleared.
            System.gc();
        }
    }

    /**
     * Resets the startTime/stopTime of the animation and releases all buffers
     * of the ring buffer.
     * 
     * @param timer
     *            the start/stop time specification
     */
    public void resetStartStopTime(FrameAccurateAnimationTimer timer) {
        synchronized (lock) {
            super.resetStartStopTime(timer);
            // Buffered frames are released after the new times are applied.
            this.ringBuffer.releaseAllBuffers();
        }
    }

    /**
     * Stops the animation
     */
    public void stop() {
        synchronized (lock) {
            Log.debug(ENT_NAME, "Stopping sfaa, ctx=" + this.pFAAContext);
            // Acts only on a change of state, so repeated stop or start calls leave the ring
            // buffer untouched.
            if (isAnimated()) {
                super.stop();
                // release all buffers
                this.ringBuffer.releaseAllBuffers();
                this.ringBuffer.setState(RingBuffer.STATE_STOPPED);
            }
        }
    }

    /**
     * Starts the animation
     */
    public void start() {
        synchronized (lock) {
            Log.debug(ENT_NAME, "Starting sfaa, ctx=" + this.pFAAContext);
            if (!isAnimated()) {
                super.start();
                // here we need to notify the buffers
                this.ringBuffer.notifyBuffer();
                this.ringBuffer.setState(RingBuffer.STATE_STARTED);
            }
        }
    }

    /**
     * Relocates this component's top-left corner while keeping the width and
     * height intact. This information is specified according to the units
     * associated with the component's coordinate plane.
     * 
     * @param x
     *            the x coordinate of the component.
     * @param y
     *            the y coordinate of the component.
     */
    public void setLocation(int x, int y) {
        synchronized (lock) {
            Log.debug(ENT_NAME, "sfaa.setLocation(" + x + ", " + y + "), ctx="
                    + this.pFAAContext);
            super.setLocation(x, y);
            // drop the buffered frames after moving
            this.ringBuffer.releaseAllBuffers();
        }
    }
}
