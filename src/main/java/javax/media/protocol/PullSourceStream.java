package javax.media.protocol;

import java.io.IOException;

/**
 * A stream the reader pulls data from; read may block.
 */
public interface PullSourceStream extends SourceStream {

    boolean willReadBlock();

    int read(byte[] buffer, int offset, int length) throws IOException;
}
