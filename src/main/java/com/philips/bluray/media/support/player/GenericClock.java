package com.philips.bluray.media.support.player;

import javax.media.Clock;
import javax.media.ClockStoppedException;
import javax.media.Manager;
import javax.media.Time;
import javax.media.TimeBase;

/**
 * Clock base of the old player stack. Media time is computed, not ticked: while started it is
 * mediaStartTime + (time base now - timeBaseStartTime) * rate, before that it stays at
 * mediaStartTime. The *Internal methods change the clock without any state check; the controller
 * above decides when they may be called.
 */
public abstract class GenericClock implements Clock {

    /**
     * Taken by the API methods, always before INTERNALLOCK.
     */
    protected final Object APILOCK = new Object();

    /**
     * Guards the clock and the controller state.
     */
    protected final Object INTERNALLOCK = new Object();

    private static final TimeBase systemTimeBase = Manager.getSystemTimeBase();

    private TimeBase timeBase = systemTimeBase;

    private float rate = 1.0f;

    private boolean started = false;

    private Time stopTime = Clock.RESET;

    private Time mediaStartTime = new Time(0L);

    private Time timeBaseStartTime = null;

    protected GenericClock() {
    }

    public float getRate() {
        synchronized (INTERNALLOCK) {
            return rate;
        }
    }

    public Time getMediaTime() {
        synchronized (INTERNALLOCK) {
            return getMediaTimeInternal();
        }
    }

    public long getMediaNanoseconds() {
        return getMediaTime().getNanoseconds();
    }

    public Time getStopTime() {
        synchronized (INTERNALLOCK) {
            return stopTime;
        }
    }

    /**
     * Negative while a scheduled start lies in the future: the distance to it.
     */
    public Time getSyncTime() {
        synchronized (INTERNALLOCK) {
            return getMediaOrSyncTime(false);
        }
    }

    public TimeBase getTimeBase() {
        synchronized (INTERNALLOCK) {
            return timeBase;
        }
    }

    public Time mapToTimeBase(Time mediaTime) throws ClockStoppedException {
        synchronized (INTERNALLOCK) {
            return mapToTimeBaseInternal(mediaTime);
        }
    }

    protected Time getMediaTimeInternal() {
        return getMediaOrSyncTime(true);
    }

    protected void setMediaTimeInternal(Time mediaTime) {
        mediaStartTime = mediaTime;
        // A running clock counts on from the new position from now on.
        if (started) {
            timeBaseStartTime = timeBase.getTime();
        }
    }

    protected void setRateInternal(float newRate) {
        rate = newRate;
    }

    protected void setStopTimeInternal(Time time) {
        stopTime = time;
    }

    protected void setTimeBaseInternal(TimeBase newTimeBase) {
        timeBase = (newTimeBase != null) ? newTimeBase : systemTimeBase;
    }

    /**
     * Inverse of the media time formula; at rate 0 every media time maps to the end of time.
     */
    protected Time mapToTimeBaseInternal(Time mediaTime) throws ClockStoppedException {
        if (!started) {
            throw new ClockStoppedException("mapToTimeBase() invoked on a stopped clock");
        }
        if (rate == 0f) {
            return new Time(Long.MAX_VALUE);
        }
        long mediaDiff = mediaTime.getNanoseconds() - mediaStartTime.getNanoseconds();
        return new Time(timeBaseStartTime.getNanoseconds() + Math.round((double) mediaDiff / rate));
    }

    /**
     * Starts the clock at time base time tbStart, which may lie in the future.
     */
    protected void syncStartInternal(Time tbStart) {
        timeBaseStartTime = tbStart;
        started = true;
    }

    /**
     * Freezes the media time where it is and clears the stop time.
     */
    protected void stopInternal() {
        if (started) {
            mediaStartTime = getMediaTimeInternal();
            started = false;
            stopTime = Clock.RESET;
        }
    }

    protected Time getTimeBaseStartTime() {
        return timeBaseStartTime;
    }

    protected void setTimeBaseStartTime(Time time) {
        timeBaseStartTime = time;
    }

    protected Time getMediaStartTime() {
        return mediaStartTime;
    }

    private Time getMediaOrSyncTime(boolean mediaTime) {
        if (!started) {
            return mediaStartTime;
        }
        long elapsed = timeBase.getNanoseconds() - timeBaseStartTime.getNanoseconds();
        if (elapsed < 0L) {
            return mediaTime ? mediaStartTime : new Time(elapsed);
        }
        return new Time(mediaStartTime.getNanoseconds() + Math.round((double) elapsed * rate));
    }
}
