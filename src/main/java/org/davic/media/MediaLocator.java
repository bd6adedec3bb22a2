package org.davic.media;

import org.davic.net.Locator;

/**
 * A JMF MediaLocator made from a DAVIC locator.
 */
public class MediaLocator extends javax.media.MediaLocator {

    public MediaLocator(Locator locator) {
        super(locator.toExternalForm());
    }
}
