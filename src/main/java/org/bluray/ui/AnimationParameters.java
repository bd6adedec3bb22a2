package org.bluray.ui;

/**
 * This class encompasses all the parameters for the class FrameAccurateAnimation.
 * An AnimationParamerters object can be associated with one or more
 * FrameAccurateAnimation objects. The AnimationParameters object is used to set up
 * some animation output video and run-time properties.
 *
 */
public class AnimationParameters {

    /** The thread priority parameter for the FAA engine */
    public int   threadPriority  = Thread.NORM_PRIORITY;

    /** The Graphics scaling factor */
    public int   scaleFactor     = 1;

    /** An array of repeat count that controls the animation playback */
    public int[] repeatCount     = null;

    /** Flag for initializing FAA playback lock to video option */
    public boolean lockedToVideo = false;

    /** Timer that determines when to start and stop playing the animation content */
    public FrameAccurateAnimationTimer faaTimer = null;
    
	/**
	 * Copy This.
	 * 
	 * @return cloned AnimationParamters object copied from this.
	 */
	final AnimationParameters copy() {
		// Produces an independent copy, so several animations can hold parameters without sharing
		// mutable state.
		AnimationParameters ap = new AnimationParameters();
		ap.threadPriority = threadPriority;
		ap.scaleFactor = scaleFactor;

		// Cloning gives the copy its own array, so editing one object's repeat counts never
		// changes the other's.
		if (repeatCount != null)
			ap.repeatCount = (int[]) repeatCount.clone();
		else
			ap.repeatCount = null;

		ap.lockedToVideo = lockedToVideo;
		
		// The timer is copied as well; when it is null, the new object keeps its default null.
		if ( faaTimer != null )
		    ap.faaTimer = faaTimer.copy();

		return ap;
	}
}
