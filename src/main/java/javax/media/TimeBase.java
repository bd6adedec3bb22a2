package javax.media;

/**
 * A constantly ticking source of time.
 */
public interface TimeBase {

    Time getTime();

    long getNanoseconds();
}
