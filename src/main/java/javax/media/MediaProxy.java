package javax.media;

import java.io.IOException;

import javax.media.protocol.DataSource;

/**
 * A media handler that only hands on another DataSource.
 */
public interface MediaProxy extends MediaHandler {

    DataSource getDataSource() throws IOException, NoDataSourceException;
}
