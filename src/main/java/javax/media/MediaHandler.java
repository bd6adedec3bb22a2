package javax.media;

import java.io.IOException;

import javax.media.protocol.DataSource;

/**
 * Base of all objects that handle media from a DataSource.
 */
public interface MediaHandler {

    void setSource(DataSource source) throws IOException, IncompatibleSourceException;
}
