package org.bluray.ui;

import javax.media.Time;

/**
 * Class holding start and stop time for animation.
 **/
public class FrameAccurateAnimationTimer {

    private Time startTime = null;

    private Time stopTime  = null;

    // Programmers must obtain Timer instance via getInstance().
    private FrameAccurateAnimationTimer() {
    }

    /**
     * Obtain an instance to hold Frame Accurate Animation Start and Stop times.
     * @param startTime StartTime of Frame Accurate Animation.
     * @param stopTime  StopTime of Frame Accurage Animation.
     * @return New instance of Frame Acccurate Animation Timer.
     * @throws java.lang.IllegalArgumentException thrown
     * when it has reached to the following cases.
     *
     * <ul>
     *     <li>startTime is null.</li>
     *     <li>stopTime is null.</li>
     *     <li>startTime >= stopTime</li>
     * </ul>
     */
    public static FrameAccurateAnimationTimer getInstance(Time startTime, Time stopTime)
        throws java.lang.IllegalArgumentException {
        if (null == startTime) {
            throw new java.lang.IllegalArgumentException("The start time must be defined.");
        }

        if (null == stopTime) {
            throw new java.lang.IllegalArgumentException("The stop time must be defined.");
        }

        // Start must be strictly earlier, so equal times are rejected. For example, 1,000 ns to
        // 1,000 ns throws.
        if (startTime.getNanoseconds() >= stopTime.getNanoseconds()) {
            throw new java.lang.IllegalArgumentException("Stop time must be after start time.");
        }

        FrameAccurateAnimationTimer timer = new FrameAccurateAnimationTimer();
        // The caller's Time objects are kept as given; copy() builds new ones from their
        // nanosecond values.
        timer.startTime = startTime;
        timer.stopTime  = stopTime;

        return timer;
    }

    public Time getStartTime() {
        return startTime;
    }

    public Time getStopTime() {
        return stopTime;
    }

    /**
     * Used by FrameAccurateAnimation.resetStartStopTime so that the stored timer holds its own
     * Time objects.
     */
    protected FrameAccurateAnimationTimer copy() {
        FrameAccurateAnimationTimer timer = new FrameAccurateAnimationTimer();
        timer.startTime = new Time(startTime.getNanoseconds());
        timer.stopTime  = new Time(stopTime.getNanoseconds());
        return timer;
    }
}
