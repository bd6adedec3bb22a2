/*
 * Pull data source that takes its content type from a java.net URLConnection. The URL comes from
 * the constructor or from setLocator; connect opens the connection, marks the source connected and
 * caches a ContentDescriptor, and only after that does getContentType answer. The duration is
 * always unknown, and there are no controls.
 */
package javax.media.protocol;

import com.philips.bluray.logger.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.media.Duration;
import javax.media.MediaLocator;
import javax.media.Time;

public class URLDataSource extends PullDataSource {

    protected boolean connected = false;

    protected URLConnection conn = null;

    protected ContentDescriptor contentType = null;

    private URL url = null;

    protected URLDataSource() {
    }

    public Object getControl(String s) {
        return null;
    }

    public Object[] getControls() {
        return new Object[0];
    }

    /**
     * Throws Error before connect succeeds and after disconnect, since it only checks the
     * connected flag.
     */
    public String getContentType() {
        if (connected)
            return conn.getContentType();
        else
            throw new Error("URLDataSource is not connected.");
    }

    public Time getDuration() {
        return Duration.DURATION_UNKNOWN;
    }

    public PullSourceStream[] getStreams() {
        return new PullSourceStream[]{null};
    }

    public URLDataSource(URL url) throws IOException {
        this.url = url;
    }

    public void connect() throws IOException {
        if (connected)
            throw new IOException("URLDataSource was already connected.");
        try {
            conn = url.openConnection();
            conn.connect();
            // The flag is set before getContentType runs on the next line, which would otherwise
            // throw.
            connected = true;
            contentType = new ContentDescriptor(getContentType());
        } catch (Exception e) {
            throw new IOException("Connecting to this URLDataSource failed");
        }
    }

    public void setLocator(MediaLocator locator) {
        super.setLocator(locator);
        try {
            // Runs after the base setter, so a second call throws there before url is replaced; a
            // malformed locator is only logged and leaves url unchanged.
            url = locator.getURL();
        } catch (MalformedURLException e) {
            Log.error(getClass().getName(), new StringBuffer().append("Invalid locator provided").append(
                    e.getMessage()).toString());
        }
    }

    public void disconnect() {
        connected = false;
    }

    public void start() throws IOException {
    }

    public void stop() throws IOException {
    }

}
