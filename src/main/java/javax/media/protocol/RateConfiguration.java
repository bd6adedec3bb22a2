package javax.media.protocol;

/**
 * The streams of a DataSource that play at one rate range.
 */
public interface RateConfiguration {

    RateRange getRate();

    SourceStream[] getStreams();
}
