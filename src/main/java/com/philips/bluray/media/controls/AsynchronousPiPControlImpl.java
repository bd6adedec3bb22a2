package com.philips.bluray.media.controls;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.Handler;

import javax.media.Time;

import org.bluray.media.AsynchronousPiPControl;
import org.bluray.media.StreamNotAvailableException;

/**
 * Tracks the elapsed presentation time with wall-clock milliseconds. TIME_UNKNOWN (-1) marks a
 * start or end that has not been recorded.
 */
public class AsynchronousPiPControlImpl extends PiPControlImpl implements AsynchronousPiPControl {
    private final String ENTNAME = getClass().getName();
	private long startTime;
	private long endTime;
	private final static long TIME_UNKNOWN = -1L;
	// multiply with this value to convert from milliseconds to seconds
	private final static double ONE_MILLI_SECOND = 0.001d;

	public AsynchronousPiPControlImpl(Handler handler) {
		super(handler);

		startTime = endTime = TIME_UNKNOWN;
	}

	/**
	 * Example: started at 10000 ms, stopped at 12500 ms, so 2500 × 0.001 gives 2.5 s. If it is
	 * still running, "now" replaces the end time.
	 */
	public Time getElapsedTime() {
		if (startTime == TIME_UNKNOWN) {
			// startTime is unknown, simply return a zero duration
			return new Time(0L);
		}

		long duration = 0; // A zero duration until we obtain further
						// knowledge
		if (endTime != TIME_UNKNOWN) {
			// end time is known so calculate the difference
			duration = endTime - startTime;
		} else {
			// end time is not known, presumably the presentation of the
			// sound is still ongoing,
			// determine the duration from now
			duration = getCurrentTimeMillis() - startTime;
		}

		// Convert duration from milliseconds to second
		return new Time(duration * ONE_MILLI_SECOND);
	}

	public void selectStreamNumber(int streamNumber) throws StreamNotAvailableException {
	    super.selectStreamNumber(streamNumber);
		// Timing restarts only after the superclass accepts the stream; an exception leaves both
		// times as they were.
		startTime = getCurrentTimeMillis(); // Keep track of time now
		endTime = TIME_UNKNOWN; // setting a stream turns it on
	}

	/**
	 * Pausing is not supported, so elapsed time keeps running.
	 */
	public void pause() {
		// do nothing
	}

	public boolean resume() {
	    return false;
	}

	/**
	 * Re-selects the current stream. On failure the timestamps are untouched and the error is only
	 * logged.
	 */
	public void start() {
		try {
			super.selectStreamNumber(getCurrentStreamNumber());
		} catch (StreamNotAvailableException e) {
		    Log.error(ENTNAME, new StringBuffer().append("start() failed; exception=").append(e).toString());
			return;
		}
		startTime = getCurrentTimeMillis();
		endTime = TIME_UNKNOWN;
	}

    /**
     * On failure endTime is left unknown, so elapsed time continues to grow from startTime.
     */
    public void stop() {
        try {
            super.selectStreamNumber(254);
        } catch (StreamNotAvailableException e) {
            Log.error(ENTNAME, new StringBuffer().append("stop() failed; exception=").append(e).toString());
            return;
        }

        // We are stopped now.
        // The elapsed time can now be calculated using the end time
        // If end time was already set, it must remain what it was.
        if (endTime == TIME_UNKNOWN) {
            endTime = getCurrentTimeMillis();
        }
    }

	/**
	 * Overridable so the clock can be replaced.
	 */
	protected long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

}
