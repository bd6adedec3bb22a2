/*
 * Carries a progress update from a Controller to its listeners. The event holds the CachingControl
 * and a progress count, both fixed at construction, and toString formats them.
 */
package javax.media;

public class CachingControlEvent extends ControllerEvent {

    public String toString() {
        // getClass().toString() puts "class " before the qualified name, unlike the
        // getClass().getName() used in DurationUpdateEvent.
        return new StringBuffer(getClass().toString())
                .append("[")
                .append("source=")
                .append(source)
                .append(", cachingControl=")
                .append(cachingControl)
                .append(", progress=")
                .append(progress)
                .append("]")
                .toString();
    }

    public CachingControl getCachingControl() {
        return this.cachingControl;
    }

    public long getContentProgress() {
        return this.progress;
    }

    public CachingControlEvent(Controller controller, CachingControl cachingControl, long progress) {
        super(controller);
        this.cachingControl = cachingControl;
        this.progress = progress;
    }

    private final CachingControl cachingControl;
    private final long progress;
}
