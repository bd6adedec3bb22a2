/*
 * Reports a changed duration from a Controller; the Time is fixed at construction.
 */
package javax.media;

public class DurationUpdateEvent extends ControllerEvent {

    public Time getDuration() {
        return this.duration;
    }

    public DurationUpdateEvent(Controller controller, Time time) {
        super(controller);
        this.duration = time;
    }

    public String toString() {
        // Starts with getClass().getName(), the bare qualified name, then adds the source and
        // duration in brackets.
        return new StringBuffer().append(getClass().getName())
                .append("[").append("source=")
                .append(source).append(", duration=")
                .append(duration).append("]")
                .toString();
    }

    private final Time duration;
}
