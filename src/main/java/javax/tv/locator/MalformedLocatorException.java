package javax.tv.locator;

/**
 * Signals a locator string that has an improper form.
 */
public class MalformedLocatorException extends Exception {

    public MalformedLocatorException() {
        super();
    }

    public MalformedLocatorException(String s) {
        super(s);
    }
}
