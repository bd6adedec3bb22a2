/*
 * Abstract media source bound to a single MediaLocator, leaving connection, streaming, content
 * type, duration and controls to subclasses. The locator can come from the constructor or from
 * setLocator, and both go through one private setter that allows only a single assignment;
 * initCheck lets subclasses require that it was set.
 */
package javax.media.protocol;

import java.io.IOException;

import javax.media.Duration;
import javax.media.MediaLocator;
import javax.media.Time;

abstract public class DataSource implements Duration, Controls {

    private MediaLocator mediaLocator = null;

    protected void initCheck() {
        if (mediaLocator == null)
            throw new Error("DataSource is uninitialized: MediaLocator has not been set");
    }

    public abstract Object getControl(String s);

    public abstract Object[] getControls();

    public abstract String getContentType();

    public abstract Time getDuration();

    public abstract void connect() throws IOException;

    public abstract void disconnect();

    public abstract void start() throws IOException;

    public abstract void stop() throws IOException;

    public MediaLocator getLocator() {
        return mediaLocator;
    }

    public DataSource() {
    }

    public DataSource(MediaLocator locator) {
        setLocatorInternal(locator);
    }

    public void setLocator(MediaLocator locator) {
        setLocatorInternal(locator);
    }

    /**
     * A second assignment throws Error even if the locator is the same; passing null leaves the
     * field null, so a later call is still accepted.
     */
    private void setLocatorInternal(MediaLocator ml) {
        if (null != mediaLocator)
            throw new Error("Locator already set; you can't set the locator more then once.");
        mediaLocator = ml;
    }

}
