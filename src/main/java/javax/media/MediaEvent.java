package javax.media;

/**
 * Marker for all media events.
 */
public interface MediaEvent {
}
