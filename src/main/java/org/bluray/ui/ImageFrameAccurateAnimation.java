package org.bluray.ui;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.logger.Log;
import com.philips.bluray.ui.FAANativeWrapper;
import com.philips.bluray.ui.FAASystem;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;

/**
 * Image based frame accurate animation.
 * 
 */
public class ImageFrameAccurateAnimation extends FrameAccurateAnimation {
    private static final String ENT_NAME = ImageFrameAccurateAnimation.class
            .getName();
    private Image[] images = null;
    private int playMode = PLAY_REPEATING;

    /*
     * The PLAY_REPEATING play mode.
     */
    public static final int PLAY_REPEATING = 1;

    /*
     * The PLAY_ALTERNATING play mode.
     */
    public static final int PLAY_ALTERNATING = 2;

    /*
     * The PLAY_ONCE play mode.
     */
    public static final int PLAY_ONCE = 3;

    /**
     * Instances come only from getInstance, so every instance has passed its argument checks and
     * has a native context.
     */
    private ImageFrameAccurateAnimation() {
    };

    /**
     * Creates an "image based" frame accurate animation. Several images are
     * given. Then via its {@link AnimationParameters#repeatCount repeatCount}
     * parameter the frame duration is set. Several play modes control the order
     * of frame display and are given via the <code>playMode</code> argument.
     * 
     * @param images
     *            a Java AWT images array containing the images to animate
     * @param size
     *            a Java AWT Dimension containing width and height
     * @param params
     *            an instance of AnimationParameters
     * @param playMode
     *            either PLAY_REPEATING, PLAY_ALTERNATING, or PLAY_ONCE
     * @return an image frame accurate animation
     * @throws NullPointerException
     *             if any argument is null or if any of the images is null
     * @throws IllegalArgumentException
     *             <ul>
     *             <li> if images is empty
     *             <li> if images.length != params.repeatCount.length and if
     *             params.repeatCount is not null.
     *             <li> if params.repeatCount is not null and contains
     *             negative value or if all is equal to 0
     *             <li> if params.scaleFactor is not greater than 0
     *             <li> if playMode is not PLAY_REPEATING or PLAY_ALTERNATING or
     *             PLAY_ONCE
     *             <li> if threadPriority is not within 1 to 10
     *             </ul>
     */
    public static ImageFrameAccurateAnimation getInstance(Image[] images,
            Dimension size, AnimationParameters params, int playMode)
            throws IllegalArgumentException, NullPointerException {

        if (null == params || null == images || null == size) {
            throw new NullPointerException();
        }

        // This loop runs before the length check, so an empty array passes it and is rejected
        // below with IllegalArgumentException rather than NullPointerException.
        for (int i = 0; i < images.length; i++) {
            if (null == images[i]) {
                throw new NullPointerException();
            }
        }
        // a sequence of length zero is not allowed to be animated
        if (0 == images.length
                || (null != params.repeatCount && params.repeatCount.length != images.length)) {
            throw new IllegalArgumentException();
        }
        // A null repeatCount skips both the length match and the value checks and is handed to the
        // native side as null.
        if (null != params.repeatCount) {
            boolean allZero = true;
            for (int i = 0; i < params.repeatCount.length; i++) {
                if (params.repeatCount[i] < 0) {
                    throw new IllegalArgumentException();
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
        // Zero is rejected as well as negative values; the scale factor must be strictly positive.
        if (0 >= params.scaleFactor) {
            throw new IllegalArgumentException();
        }
        if (PLAY_ALTERNATING != playMode && PLAY_ONCE != playMode
                && PLAY_REPEATING != playMode) {
            throw new IllegalArgumentException();
        }
        // check for 1..10
        if (params.threadPriority < Thread.MIN_PRIORITY
                || params.threadPriority > Thread.MAX_PRIORITY) {
            throw new IllegalArgumentException();
        }

        ImageFrameAccurateAnimation ret = new ImageFrameAccurateAnimation();
        ret.animationParameters = params.copy();
        // The array is stored as given, not copied, so the caller and this animation share it;
        // getImages returns that same array.
        ret.images = images;
        ret.playMode = playMode;

        long startTicks = 0;
        long stopTicks = 0;
        boolean hasTimer = null != params.faaTimer;

        // Without a timer both tick values stay 0 and only hasTimer tells them apart from a real
        // zero start time.
        if (hasTimer) {
            startTicks = params.faaTimer.getStartTime().getNanoseconds();
            // convert to 45 kHz ticks (45 ticks per millisecond)
            startTicks = startTicks / 1000000;
            // Dividing before multiplying drops the sub-millisecond part: 1,500,000 ns becomes 1
            // ms and then 45 ticks.
            startTicks *= 45;
            stopTicks = params.faaTimer.getStopTime().getNanoseconds();
            // convert to 45 kHz ticks (45 ticks per millisecond)
            stopTicks = stopTicks / 1000000;
            stopTicks *= 45;
        }

        Log.info(ENT_NAME, "ImageFrameAccurateAnimation.getInstance()");

        // The position passed here is the component's location at creation time.
        ret.pFAAContext = FAANativeWrapper.nw
                .nCreateImageFrameAccurateAnimation(images.length, images,
                        params.repeatCount, ret.getX(), ret.getY(),
                        size.width, size.height, params.scaleFactor, playMode,
                        params.lockedToVideo, hasTimer, startTicks,
                        stopTicks);

        ret.setSize(size);
        // Registered under the current application id; destroy removes this entry before freeing
        // the native context.
        FAASystem.putAppId(ret, AppInfo.getAppId());

        return ret;
    }

    /**
     * Gets array of images currently animated.
     * 
     * @return A Java AWT Images array currently animated.
     */
    public Image[] getImages() {

        return images;
    }

    /**
     * Clones the current animation parameters.
     * 
     * @return A cloned set of animation parameters.
     */
    public AnimationParameters getAnimationParameters() {

        if (null != animationParameters) {
            return animationParameters.copy();
        }
        return null;
    }

    /**
     * Gets the current frame position.
     * 
     * @return the current position, or 0 if the animation was destroyed
     */
    public int getPosition() {
        synchronized (lock) {
            // A context of 0 marks a destroyed animation; every method checks it under the lock
            // before touching native state.
            if (0 == this.pFAAContext) {
                return 0;
            }
            return FAANativeWrapper.nw.nGetPosition(pFAAContext);
        }
    }

    /**
     * Sets the current frame position, clamped to the range of images.
     */
    public void setPosition(int frameNumber) {
        synchronized (lock) {
            if (0 == this.pFAAContext) {
                return;
            }

            // Example with 5 images: -3 becomes 0 and 9 becomes 4.
            if (frameNumber < 0)
                frameNumber = 0;
            else if (frameNumber >= images.length)
                frameNumber = images.length - 1;

            FAANativeWrapper.nw.nSetPosition(pFAAContext, frameNumber);
        }
    }

    /**
     * Forces to wait until all images are prepared to reduce the probability of
     * images dropped in time-driven animations.
     */
    public void prepareImages() {
        synchronized (lock) {
            if (0 == this.pFAAContext) {
                return;
            }

            // Tracker ids are the image indexes, and this component is the image observer.
            MediaTracker mt = new MediaTracker(this);
            for (int i = 0; i < images.length; i++) {
                mt.addImage(images[i], i);
            }
            // An interrupt only ends the wait early; the image pointers are still fetched
            // afterwards.
            try {
                mt.waitForAll();
            } catch (InterruptedException ie) {
                // intended empty block
            }
            FAANativeWrapper.nw.nGetImagePointers(pFAAContext, images);
        }
    }

    /**
     * Gets the play mode.
     * 
     * @return in case of error it returns {@link #PLAY_ONCE PLAY_ONCE}.
     */
    public int getPlayMode() {
        // After destroy this reports PLAY_ONCE whatever mode was stored.
        synchronized (lock) {
            if (0 == this.pFAAContext) {
                return PLAY_ONCE;
            }
            return playMode;
        }
    }

    /**
     * Sets play mode of animation.
     * 
     * @param playMode
     *            Play mode (one of PLAY_REPEATING, PLAY_ALTERNATING or
     *            PLAY_ONCE).
     * @throws IllegalArgumentException
     *             if playMode is not PLAY_REPEATING or PLAY_ALTERNATING or
     *             PLAY_ONCE.
     */
    public void setPlayMode(int playMode) throws IllegalArgumentException {
        synchronized (lock) {
            // After destroy the method returns before validating, so an invalid mode does not
            // throw.
            if (0 == this.pFAAContext) {
                return;
            }

            if (PLAY_ALTERNATING != playMode && PLAY_ONCE != playMode
                    && PLAY_REPEATING != playMode) {
                throw new IllegalArgumentException();
            }

            this.playMode = playMode;

            FAANativeWrapper.nw.nResetPlayMode(pFAAContext, playMode);
        }
    }

    /**
     * Frees all allocated resources.
     */
    public void destroy() {
        synchronized (lock) {
            if (0 == this.pFAAContext) {
                return;
            }
            // Order: unregister, free the native context, then zero it so later calls and a second
            // destroy return early.
            FAASystem.removeAppId(this);
            Log.info(ENT_NAME, "ImageFrameAccurateAnimation.destroy()");
            FAANativeWrapper.nw.nFaaDestroy(this.pFAAContext);
            this.pFAAContext = 0;

            this.images = null;
            this.animationParameters = null;

            super.destroy();
        }
    }
}
