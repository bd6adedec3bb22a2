/*
 * Tells listeners that a Controller's media time was set, carrying the new Time fixed at
 * construction.
 */
package javax.media;

public class MediaTimeSetEvent extends ControllerEvent {

    public String toString() {
        // Like CachingControlEvent, the text begins with getClass().toString(), that is "class "
        // followed by the qualified name.
        return new StringBuffer(getClass().toString())
                .append("[")
                .append("source=")
                .append(source)
                .append(", mediaTime=")
                .append(mediaTime)
                .append("]")
                .toString();
    }

    public Time getMediaTime() {
        return this.mediaTime;
    }

    public MediaTimeSetEvent(Controller controller, Time time) {
        super(controller);
        this.mediaTime = time;
    }

    private final Time mediaTime;
}
