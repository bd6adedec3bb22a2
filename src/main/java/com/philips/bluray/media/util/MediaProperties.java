package com.philips.bluray.media.util;

import com.philips.bluray.logger.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;

/**
 * Tuning values of the media layer (timeouts in milliseconds, buffer sizes), read once from the
 * media.properties resource beside this class.
 */
public class MediaProperties {

    private static final String ENTNAME = "com.philips.bluray.media.util.MediaProperties";

    private static final String RESOURCE = "media.properties";

    private static final Properties properties = load();

    private MediaProperties() {
    }

    /**
     * Returns the value of key as an int; a missing or malformed value gives 0.
     */
    public static int getIntProperty(String key) {
        String value = properties.getProperty(key);
        if (value == null) {
            Log.warning(ENTNAME, "no value for " + key + ", using 0");
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            Log.warning(ENTNAME, "malformed value for " + key + ": " + value + ", using 0");
            return 0;
        }
    }

    private static Properties load() {
        Properties props = new Properties();
        // The first use may come from an xlet's thread: read with this class's own permissions.
        InputStream in = (InputStream) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return MediaProperties.class.getResourceAsStream(RESOURCE);
            }
        });
        if (in == null) {
            Log.error(ENTNAME, RESOURCE + " not found");
            return props;
        }
        try {
            props.load(in);
        } catch (IOException e) {
            Log.error(ENTNAME, e, "cannot read " + RESOURCE);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
        return props;
    }
}
