/*
 * Supplies a TimeBase that reads the wall clock, so its nanosecond values only change in whole
 * milliseconds.
 */
package com.philips.bluray.media;

import javax.media.Time;
import javax.media.TimeBase;

public class TimeBaseImpl implements TimeBase {

    public TimeBaseImpl() {
    }

    public Time getTime() {
        return new Time(getNanoseconds());
    }

    public long getNanoseconds() {
        return System.currentTimeMillis() * 1000000;
    }
}
