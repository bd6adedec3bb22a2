package org.bluray.ui;

import com.philips.bluray.logger.Log;
import com.philips.bluray.ui.FAANativeWrapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * The FrameAccurateAnimation class gives the methods to enable and disable Frame Accurate Animation.
 * This Frame Accurate Animation gives the frame-accurate control of sequences of PNG files for
 * animated effect with synchronization to a video stream.
 *
 */
public abstract class FrameAccurateAnimation extends java.awt.Component {

    /**
     * Tag passed to every log call in this class.
     */
    private static final String ENT_NAME = FrameAccurateAnimation.class.getName();

    /**
     * Frame rate of 23.976 frames/sec.
     */
    public static final float FRAME_RATE_23_976 = 23.976f;

    /**
     * Frame rate of 24 frames/sec.
     */
    public static final float FRAME_RATE_24 = 24.0f;

    /**
     * Frame rate of 25 frames/sec.
     */
    public static final float FRAME_RATE_25 = 25.0f;

    /**
     * Frame rate of 29.97 frames/sec.
     */
    public static final float FRAME_RATE_29_97 = 29.97f;
    
    /**
     * Frame rate of 59.94 frames/sec.
     */
    public static final float FRAME_RATE_59_94 = 59.94f;
    
    /**
     * Frame rate of 50 frames/sec.
     */
    public static final float FRAME_RATE_50 = 50.0f;

    /**
     * Returns the default frame rate in fps.
     *
     * @return the default frame rate.
     */
    public static final float getDefaultFrameRate() {
        // Read from native on each call; nothing is cached here.
        float rate = FAANativeWrapper.nw.nGetDefaultFrameRate();
        Log.debug(ENT_NAME, "getDefaultFrameRate(): rate=" + rate);
        return rate;
    }

    /**
     * Sets the default frame rate. Values allowed are FRAME_RATE_23_976, FRAME_RATE_24, FRAME_RATE_25,
     * FRAME_RATE_29_97, FRAME_RATE_59_94 and FRAME_RATE_50.
     *
     * @param fr the frame rate in frames/sec.
     * @return true if the frame rate was accepted.
     */
    public static boolean setDefaultFrameRate(float fr) {
        boolean ok = false;
        Float f = new Float(fr);
        // Float.compareTo needs an exact bit match, so 23.976f is accepted but 23.97f or 24.0001f
        // is rejected, and NaN never matches. Only accepted rates reach native, though every call
        // is logged.
        if (0 == f.compareTo(new Float(FRAME_RATE_23_976)) ||
            0 == f.compareTo(new Float(FRAME_RATE_24)) ||
            0 == f.compareTo(new Float(FRAME_RATE_25)) ||
            0 == f.compareTo(new Float(FRAME_RATE_29_97)) ||
            0 == f.compareTo(new Float(FRAME_RATE_59_94)) ||
            0 == f.compareTo(new Float(FRAME_RATE_50))) {
            FAANativeWrapper.nw.nSetDefaultFrameRate(fr);
            ok = true;
        }
        Log.debug(ENT_NAME, "setDefaultFrameRate(): " + fr);
        return ok;
    }

    /**
     * The basic animation parameters.
     */
    AnimationParameters animationParameters = null;

    /**
     * Context pointer for Frame Accurate Animation.
     */
    long     pFAAContext  = 0;

    // Lock for pFAAContext
    final Object lock = new Object();

    /**
     * The method to get frame rate.
     *
     * @return the frame rate.
     */
    public float getFrameRate() {
        // The context is tested and used under one lock, so a writer holding the lock cannot clear
        // it in between. Without a context the rate reads as 0.
        synchronized (lock) {
            if (0 != pFAAContext) {
                return FAANativeWrapper.nw.nGetFrameRate();
            } else {
                return 0;
            }
        }
    }

    /**
     * The method to get the number of times for the animation to repeat.
     */
    public int[] getRepeatCounts() throws CloneNotSupportedException {
        // Returns a copy so callers cannot alter the stored counts. The result is null when there
        // are no parameters or no counts. An array clone does not throw
        // CloneNotSupportedException.
        if (null != animationParameters) {
            if (null != animationParameters.repeatCount) {
                return (int[])animationParameters.repeatCount.clone();
            }
        }
        return null;
    }

    /**
     * Returns the graphics context for the FrameAccurateAnimation.
     */
    public Graphics getGraphics() {
        return super.getGraphics();
    }

    /**
     * Returns the thread priority for the Frame Accurate Animation,
     * or 5 when no animation parameters are set.
     *
     * @return the thread priority.
     */
    public int getThreadPriority() {
        // 5 matches Thread.NORM_PRIORITY.
        if (null != animationParameters) {
            return animationParameters.threadPriority;
        } else {
            return Thread.NORM_PRIORITY;
        }
    }

    /**
     * Answers whether the Frame Accurate Animation is started, and not
     * stopped yet.
     */
    public boolean isAnimated() {
        Log.debug(ENT_NAME, "Entering isAnimated()");
        boolean animated = false;
        // Without a context this reports false, without a native call.
        synchronized(lock) {
            if (0 != pFAAContext) {
                animated = FAANativeWrapper.nw.nIsAnimated(pFAAContext);
            } else {
                animated = false;
            }
        }
        Log.debug(ENT_NAME, "Leaving isAnimated()");
        return animated;
    }

    /**
     * This method does nothing
     */
    public void paint(Graphics g) {
    }

    /**
     * Starts the Animation.
     */
    public void start() {
        // Without a context, start and stop do nothing.
        synchronized(lock) {
            if (0 != pFAAContext) {
                Log.info(ENT_NAME, "FrameAccurateAnimation.start()");
                FAANativeWrapper.nw.nStart(pFAAContext);
            }
        }
    }

    /**
     * Stops the Animation.
     */
    public void stop() {
        synchronized(lock) {
            if (0 != pFAAContext) {
                Log.info(ENT_NAME, "FrameAccurateAnimation.stop()");
                FAANativeWrapper.nw.nStop(pFAAContext);
            }
        }
    }

    /**
     * Sets the threadPriority of the animation.
     * The value is clamped to the range of 1-10.
     *
     * @param threadPriority Priority of the thread of the animation Thread.
     */
    public void setThreadPriority(int threadPriority) {
        // Clamped to the Thread priority range: 0 becomes 1 and 15 becomes 10. The value is
        // discarded when there are no parameters.
        int priority = 0;
        if (Thread.MIN_PRIORITY > threadPriority) {
            priority = Thread.MIN_PRIORITY;
        } else if (Thread.MAX_PRIORITY < threadPriority) {
            priority = Thread.MAX_PRIORITY;
        } else {
            priority = threadPriority;
        }
        if (null != animationParameters) {
            animationParameters.threadPriority = priority;
        }
    }
    /**
     * The method to get the number of frames that the Animation is completed.
     *
     * @return Number of the frame the animation of which has been completed.
     */
    public long getCompletedFrameCount() {
        // Reports 0 frames when there is no context.
        synchronized(lock) {
            if (0 != pFAAContext) {
                return FAANativeWrapper.nw.nGetCompletedFrameCount(pFAAContext);
            } else {
                return 0;
            }
        }
    }

    /**
     * Does nothing.
     */
    public void destroy() {
    }

    /**
     * Resets Start and Stop time
     *
     * @param timer Start and Stop times
     */
    public void resetStartStopTime(FrameAccurateAnimationTimer timer) {
        synchronized (lock) {
            if (0 != pFAAContext) {
                // Dividing by 1,000,000 first truncates to whole milliseconds, then 45 ticks per
                // millisecond gives the 45 kHz count. For example, 2,500,000,000 ns becomes 2,500
                // ms and 112,500 ticks, and 1,999,999 ns becomes 45 ticks. The timer is stored as
                // a copy. A null timer clears it and sends false with zero times.
                if (null != timer) {
                    // nanoseconds to 45 kHz clock ticks
                    long start = timer.getStartTime().getNanoseconds() / 1000000L * 45;
                    long stop = timer.getStopTime().getNanoseconds() / 1000000L * 45;
                    animationParameters.faaTimer = timer.copy();
                    FAANativeWrapper.nw.nResetTimer(pFAAContext, true, start, stop );
                } else {
                    animationParameters.faaTimer = null;
                    FAANativeWrapper.nw.nResetTimer(pFAAContext, false, 0, 0);
                }
            }
        }
    }

    /**
     * Passes changed location and size on to the native animation.
     * Negative width and height are treated as 0.
     *
     * @param x the x coordinate
     * @param y the y coordinate
     * @param width the width
     * @param height the height
     */
    private void setFAABounds(int x, int y, int width, int height)
    {
        // checked parameters
        width  = (0 > width)  ? 0 : width;
        // Only the values sent to native are clamped; super still receives the caller's width and
        // height.
        height = (0 > height) ? 0 : height;

        // The current bounds are read before super updates them. This method must therefore run
        // before the super call, or no change would ever be detected.
        int oldX      = getX(); 
        int oldY      = getY();
        int oldWidth  = getWidth();
        int oldHeight = getHeight();

        // Location and size are sent separately, and only when they differ from the current
        // bounds.
        if (x != oldX || y != oldY) {
            synchronized(lock) {
                if (0 != pFAAContext) {
                    FAANativeWrapper.nw.nSetLocation(pFAAContext, x, y);
                }
            }
        }

        if (width != oldWidth || height != oldHeight) {
            synchronized(lock) {
                if (0 != pFAAContext) {
                    FAANativeWrapper.nw.nSetSize(pFAAContext, width, height);
                }
            }
        }
    } // end of setFAABounds()

    /**
     * Sets the bounds of this object with a predefined rectangle.
     *
     * @param rect new rectangle's outlines
     */
    public void setBounds(Rectangle rect) {
        setBounds(rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * Sets the bounds of this object using its location and size.
     *
     * @param x the x coordinate
     * @param y the y coordinate
     * @param width the width
     * @param height the height
     */
    public void setBounds(int x, int y, int width, int height) {
        // Native is updated first because setFAABounds compares against the bounds that super is
        // about to replace.
        setFAABounds(x, y, width, height);
        super.setBounds(x, y, width, height);
    }

    /**
     * Sets the location of this object with a predefined point.
     *
     * @param point new point position
     */
    public void setLocation(Point point) {
        setLocation(point.x, point.y);
    }

    /**
     * Sets the location of this object using x and y coordinates.
     *
     * @param x the x coordinate
     * @param y the y coordinate
     */
    public void setLocation(int x, int y) {
        // Passing the current size means only a location change can reach native.
        int width  = getWidth();
        int height = getHeight();
        setFAABounds(x, y, width, height);
        super.setLocation(x, y);
    }

    /**
     * Sets the size of this objectusing a predefined dimension.
     *
     * @param dimension new dimension
     */
    public void setSize(Dimension dimension) {
        setSize(dimension.width, dimension.height);
    }

    /**
     * Sets size of this object using width and height.
     *
     * @param width the width
     * @param height the height
     */
    public void setSize(int width, int height) {
        // Passing the current location means only a size change can reach native.
        int x = getX();
        int y = getY();
        setFAABounds(x, y, width, height);
        super.setSize(width, height);
    }

    /**
     * The method to return context pointer of Frame Accurate Animation.
     * @return Context Pointer of Frame Accurate Animation.
     */
    public long getPFAAContext() {
        return pFAAContext;
    }

}
