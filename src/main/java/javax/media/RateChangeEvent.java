/*
 * Reports a Controller's new playback rate, a float fixed at construction.
 */
package javax.media;

public class RateChangeEvent extends ControllerEvent {

    public String toString() {
        // The text starts with getClass().toString(), so "class " precedes the qualified name,
        // followed by the source and rate.
        return new StringBuffer(getClass().toString()).append("[")
                .append("source=").append(source).append(", rate=").append(rate).append("]")
                .toString();
    }

    public float getRate() {
        return this.rate;
    }

    public RateChangeEvent(Controller controller, float rate) {
        super(controller);
        this.rate = rate;
    }

    private final float rate;
}
