package javax.media;

/**
 * No DataSource can be found for the locator.
 */
public class NoDataSourceException extends MediaException {

    public NoDataSourceException() {
        super();
    }

    public NoDataSourceException(String reason) {
        super(reason);
    }
}
