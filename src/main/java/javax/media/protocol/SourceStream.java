package javax.media.protocol;

/**
 * A single stream of media data.
 */
public interface SourceStream extends Controls {

    long LENGTH_UNKNOWN = -1;

    ContentDescriptor getContentDescriptor();

    long getContentLength();

    boolean endOfStream();
}
