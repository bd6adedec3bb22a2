/*
 * Declares a duration query, with sentinels at the largest and smallest long values for unbounded
 * and unknown.
 */
package javax.media;

public interface Duration {

    Time DURATION_UNBOUNDED = new Time(Long.MAX_VALUE);

    Time DURATION_UNKNOWN = new Time(Long.MIN_VALUE);

    Time getDuration();
}
