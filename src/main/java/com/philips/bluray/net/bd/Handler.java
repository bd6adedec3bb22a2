package com.philips.bluray.net.bd;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * URL protocol handler for BD locators.
 */
public class Handler extends URLStreamHandler {

    /**
     * Connection not supported by BD protocol.
     * @param url the URL object
     * @return nothing
     * @throws IOException always, as BD locators cannot be opened directly
     */
    protected URLConnection openConnection(URL url) throws IOException {
        // Every URL of this protocol fails here. BD locators can be parsed as URLs but never
        // opened as streams.
        throw new IOException("BD locators cannot be used for direct resource access");
    }
}
