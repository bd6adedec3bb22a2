/*
 * Holds a trimmed locator string, splits it at the first colon into protocol and remainder, and
 * can turn it into a java.net.URL.
 */
package javax.media;

import java.net.MalformedURLException;
import java.net.URL;

public class MediaLocator {

    /**
     * Trims surrounding whitespace; a null string throws NullPointerException on trim.
     */
    public MediaLocator(String s) {
        locatorString = "";
        locatorString = s.trim();
    }

    public MediaLocator(URL url) {
        locatorString = "";
        locatorString = url.toString().trim();
    }

    /**
     * For example, "file:/a/b" gives "file"; a string with no colon, or one starting with a colon,
     * gives "".
     */
    public String getProtocol() {
        String s = "";
        int index = locatorString.indexOf(":");
        if (index > 0) {
            s = locatorString.substring(0, index);
        }
        return s;
    }

    /**
     * Everything after the first colon, so "file:/a:b" gives "/a:b". The result is empty under the
     * same conditions that make the protocol empty.
     */
    public String getRemainder() {
        String s = "";
        int index = 0;
        if ((index = locatorString.indexOf(":")) > 0) {
            s = locatorString.substring(index + 1);
        }
        return s;
    }

    public String toExternalForm() {
        return locatorString;
    }

    public String toString() {
        return locatorString;
    }

    public URL getURL() throws MalformedURLException {
        return new URL(locatorString);
    }

    private String locatorString;
}
