/*
 * A JMF Clock built on linear extrapolation. Once started, media time is mediaStartTime plus
 * (time-base now minus timeBaseStartTime) times rate; before start it is mediaStartTime. setRate
 * moves both anchors to the current moment when running, so media time stays continuous across a
 * rate change, and stop folds the running time into mediaStartTime. setRate and setMediaTime raise
 * flags that the toggle methods read and clear. No method is synchronized.
 */
package com.philips.bluray.media.player;

import com.philips.bluray.logger.Log;

import javax.media.Clock;
import javax.media.Manager;
import javax.media.Time;
import javax.media.TimeBase;

public final class SimpleClock implements Clock {

	private final String ENTNAME = getClass().getName();

  /**
   * Nanoseconds per millisecond.
   */
  public static final long MILLIS_TO_NANOS_FACTOR = 1000000L;
	public static final Time ZERO_TIME = new Time(0L);
	/**
	 * Shared default time base; setTimeBase(null) falls back to it.
	 */
	private static final TimeBase systemTimeBase = Manager.getSystemTimeBase();

 	private Time stopTime;          		// the time at which to stop the clock
	//
 	private float rate;                 // the clock rate
 	/**
 	 * Set by setRate and read-and-cleared by toggleRateChanged.
 	 */
 	private boolean rateChanged;
 	//
	private boolean started;            // true if the clock has been started
	private TimeBase timeBase;
	//
	private boolean mediaTimeChanged;
	private Time mediaStartTime;      // the media time when started
	private Time timeBaseStartTime;   // the time base time when started

	//
	// Construction
	//

	public SimpleClock() {
		//
		started = false;
		rate = 1.0f;
		rateChanged = false;
		mediaTimeChanged = false;
		//
		timeBase = systemTimeBase;
		//
		mediaStartTime = ZERO_TIME;
		// Null until syncStart or setMediaTimeMillis; getMediaOrSyncTime dereferences it only once
		// started is true.
		timeBaseStartTime = null;

		stopTime = Clock.RESET;
	}

	//
	// Service
	//

	public long getMediaNanoseconds() {
		return getMediaTime().getNanoseconds();
	}

	public Time getMediaTime() {
		Time t = getMediaOrSyncTime(true);
		Log.debug(ENTNAME, "getMediaTime() = "+t.getSeconds()+" seconds");
		return t;
	}

	public float getRate() {
		return this.rate;
	}

	public Time getStopTime() {
		return this.stopTime;
	}

	public Time getSyncTime()
	{
		return getMediaOrSyncTime(false);
	}

	public TimeBase getTimeBase() {
		return this.timeBase;
	}

	/**
	 * Inverse of the media-time formula: timeBaseStart + (tMedia − mediaStart) / rate. Example:
	 * mediaStart 10 s, timeBaseStart 100 s, rate 2 and tMedia 14 s give mediaDiff 4 s, so the
	 * result is 102 s. It needs timeBaseStartTime to be set.
	 */
	public Time mapToTimeBase(Time tMedia) {
		//
		//  rate == 0
		//  -------------------------------------------------
		//  mediaTime                         time is infinity
		//  timeBaseTime                    ^
		//  timeBaseStartTime     -----    |
		//  mediaStartTime        -----    |
		//  -------------------------------------------------
		//
		if (this.rate == 0f) {
			return new Time(Long.MAX_VALUE);
		}

		//
		//  rate == 1
		//  -------------------------------------------------
		//  mediaTime                     ^   ^
		//  timeBaseTime                  |   |
		//  timeBaseStartTime      -------    |
		//  mediaStartTime         -----------+
		//  -------------------------------------------------
		//
		long mediaDiff = tMedia.getNanoseconds() - getMediaStartTime().getNanoseconds();

		long range = getTimeBaseStartTime().getNanoseconds()
		            + Math.round((double)mediaDiff / this.rate);

		return new Time(range);

	}

	/**
	 * Only the media anchor changes. While running, media time becomes t plus (now minus the old
	 * time-base anchor) times rate.
	 */
	public void setMediaTime(Time t)
	{
		this.mediaStartTime = t;
		this.mediaTimeChanged = true;
	}

	public float setRate(float r)
	{
		// Re-anchoring happens only when running and the syncStart moment has passed; before that,
		// only the rate changes.
		if (this.started && this.timeBase.getNanoseconds() >= this.timeBaseStartTime.getNanoseconds()) {
			// Evaluated with the old rate before it is replaced. Example: started at time base 0
			// with media 0 and rate 1, then setRate(2) at 5 s moves both anchors to 5 s, so at 6 s
			// media time is 5 + 1 × 2 = 7 s.
			this.mediaStartTime = getMediaOrSyncTime(true);
			this.timeBaseStartTime = this.timeBase.getTime();
		}
		this.rate = r;
		this.rateChanged = true;
		// Any float is stored and returned unchanged, including negative values.
		return this.rate;
	}

	public void setStopTime(Time stopTime)
	{
		this.stopTime = stopTime;
	}

	public void setTimeBase(TimeBase tb)
	{
		this.timeBase = (tb != null) ? tb : systemTimeBase;
	}

	public void stop()
	{
		if (this.started)
		{
			// set the current media time
			this.mediaStartTime = getMediaTime();
			// stop the clock
			this.started = false;
			this.stopTime = Clock.RESET;
		}

	}

	/**
	 * tbStart may lie in the future. Until then getMediaTime stays at mediaStartTime and
	 * getSyncTime is negative.
	 */
	public void syncStart(Time tbStart) {
		//
		// Do not change the rate or media time here
		//
		this.timeBaseStartTime = tbStart;
		this.started = true;
	}

	//
	// Internal access
	//

	public Time getMediaStartTime() {
		return this.mediaStartTime;
	}

	public Time getTimeBaseStartTime() {
		return this.timeBaseStartTime;
	}

	public long getSyncTimeMillis() {
		// Integer division truncates toward zero.
		return getMediaOrSyncTime(false).getNanoseconds() / MILLIS_TO_NANOS_FACTOR;
	}

	public void setMediaTimeMillis(long millis) {
		// Anchors both times at once, so media time continues from millis with no jump. Unlike
		// setMediaTime, it does not set mediaTimeChanged.
		this.mediaStartTime = new Time(millis * MILLIS_TO_NANOS_FACTOR);
		this.timeBaseStartTime = timeBase.getTime();
		Log.debug(ENTNAME, "setMediaTimeMillis(): mediaStartTime="+this.mediaStartTime.getSeconds()+" seconds");
	}

	public long getMediaTimeMillis() {
		// Returns the anchor, not the running media time.
		return this.mediaStartTime.getNanoseconds() / MILLIS_TO_NANOS_FACTOR;
	}

	public boolean isStarted() {
		return this.started;
	}

	public boolean isClockPaused() {
		// Paused means only rate zero, independent of whether the clock is started.
		return this.rate == 0;
	}

	/**
	 * Read-and-clear: only the first caller after a change sees true.
	 */
	public boolean toggleRateChanged() {
		boolean changed = this.rateChanged;
		this.rateChanged = false;
		return changed;
	}

	public boolean toggleMediaTimeChanged() {
		boolean changed = this.mediaTimeChanged;
		this.mediaTimeChanged = false;
		return changed;
	}

	//
	// Private methods
	//

	private Time getMediaOrSyncTime(boolean getMediaTime)
	{
		// if the clock has not yet started, the media time is
		// equal to the media start time.
		if (!this.started) {
			return this.mediaStartTime;
		}

		long elapsedTimeBaseTime = this.timeBase.getNanoseconds() - this.timeBaseStartTime.getNanoseconds();

		// Negative elapsed time means the syncStart moment has not arrived: media time holds at
		// its anchor, and sync time is the negated wait still to come.
		if(elapsedTimeBaseTime < 0L) {
			if(getMediaTime)
				return this.mediaStartTime;
			return new Time(elapsedTimeBaseTime);
		}

		Log.debug(ENTNAME, "getMediaOrSyncTime(): mediaStartTime="+this.mediaStartTime.getSeconds()+" seconds, elapsedTimeBaseTime="+elapsedTimeBaseTime);

    	// Example: 3 s elapsed at rate 0.5 adds 1.5 s to mediaStartTime.
    	long multMediaTime = Math.round((double)elapsedTimeBaseTime * this.rate);

		// calculate the current media time
		return new Time(mediaStartTime.getNanoseconds() + multMediaTime);
	}
}
