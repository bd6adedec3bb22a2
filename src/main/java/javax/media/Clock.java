/*
 * Declares a clock that maps media time onto a TimeBase, with a rate, a stop time and a
 * synchronized start.
 */
package javax.media;

public interface Clock {

    /**
     * RESET is null, so passing it is the same as passing a null Time.
     */
    Time RESET = null;

    float getRate();

    float setRate(float rate);

    Time getMediaTime();

    Time getStopTime();

    Time getSyncTime();

    Time mapToTimeBase(Time time) throws ClockStoppedException;

    TimeBase getTimeBase();

    long getMediaNanoseconds();

    void setMediaTime(Time time);

    void setStopTime(Time time);

    void setTimeBase(TimeBase timeBase) throws IncompatibleTimeBaseException;

    void stop();

    void syncStart(Time time);
}
