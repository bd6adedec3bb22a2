/*
 * Holds a time as a long count of nanoseconds; the double constructor converts seconds with a
 * range check and rounding, while the long constructor stores the count as it is.
 */
package javax.media;

public class Time {

    protected long nanoseconds;

    private static final double ONE_NANO_SECOND = 1.0E-9D;

    public static final long ONE_SECOND = 1000000000L;

    /**
     * The bounds are close to the long range divided by ONE_SECOND, so any seconds value inside
     * them gives a product that fits a long.
     */
    private static final double MAX_ALLOWED_SECONDS = 9.223372036854776E09;

    private static final double MIN_ALLOWED_SECONDS = -9.223372036854776E09;

    public Time(double seconds) {
        nanoseconds = secondsToNanosecondsInternal(seconds);
    }

    public Time(long nanoseconds) {
        this.nanoseconds = nanoseconds;
    }

    private final long secondsToNanosecondsInternal(double seconds) {
        if (seconds < MIN_ALLOWED_SECONDS || seconds > MAX_ALLOWED_SECONDS)
            throw new IllegalArgumentException(new StringBuffer().append("value out of range; ").append(seconds)
                    .toString());
        // Rounds to the nearest nanosecond: 0.25 seconds gives 250000000, and 1.5e-9 seconds gives
        // 1.5, which rounds to 2.
        return Math.round(seconds * ONE_SECOND);
    }

    protected long secondsToNanoseconds(double seconds) {
        return secondsToNanosecondsInternal(seconds);
    }

    public double getSeconds() {
        return nanoseconds * ONE_NANO_SECOND;
    }

    public long getNanoseconds() {
        return nanoseconds;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || !(o instanceof Time))
            return false;
        Time t = (Time) o;
        return t.getNanoseconds() == nanoseconds;
    }

    public int hashCode() {
        // Keeps only the low 32 bits of the count, so times that differ by a multiple of 2^32
        // nanoseconds hash alike, while equals still tells them apart.
        return (new Long(nanoseconds)).intValue();
    }

    public String toString() {
        return String.valueOf(nanoseconds);
    }

}
