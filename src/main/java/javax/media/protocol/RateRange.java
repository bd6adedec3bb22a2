/*
 * Mutable holder for a current rate together with its minimum, its maximum and an exactness flag;
 * the copy constructor reads all four through the getters.
 */
package javax.media.protocol;

public class RateRange {
    private float rate;
    private float min;
    private float max;
    private boolean isExact;

    public RateRange(float rate, float min, float max, boolean isExact) {
        this.rate    =rate;
        this.min     =min;
        this.max     =max;
        this.isExact =isExact;
    }

    public RateRange(RateRange range) {
        rate    = range.getCurrentRate();
        min     = range.getMinimumRate();
        max     = range.getMaximumRate();
        isExact = range.isExact();
    }

    public boolean isExact() {
        return isExact;
    }

    public float getCurrentRate() {
        return rate;
    }

    public float getMaximumRate() {
        return max;
    }

    public float getMinimumRate() {
        return min;
    }

    /**
     * Stores the rate without checking it against min or max, and returns the value just stored.
     */
    public float setCurrentRate(float r) {
        this.rate=r;
        return rate;
    }
}
