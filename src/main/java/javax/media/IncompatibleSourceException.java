package javax.media;

/**
 * A MediaHandler cannot use the DataSource.
 */
public class IncompatibleSourceException extends MediaException {

    public IncompatibleSourceException() {
        super();
    }

    public IncompatibleSourceException(String reason) {
        super(reason);
    }
}
