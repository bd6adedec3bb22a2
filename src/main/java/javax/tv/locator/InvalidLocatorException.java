/*
 * Checked exception that carries the locator found invalid and returns it unchanged from
 * getInvalidLocator; the locator may be null, and the message is optional.
 */
package javax.tv.locator;

public class InvalidLocatorException extends Exception {

    private final Locator locator;

    public InvalidLocatorException(Locator locator) {
        this.locator = locator;
    }

    public InvalidLocatorException(Locator locator, String s) {
        super(s);
        this.locator = locator;
    }

    public Locator getInvalidLocator() {
        return locator;
    }

}
