package javax.media.protocol;

/**
 * A DataSource whose data the handler pulls from its streams.
 */
public abstract class PullDataSource extends DataSource {

    public abstract PullSourceStream[] getStreams();
}
