package javax.tv.service;

/**
 * Base of the exceptions of the service information API.
 */
public class SIException extends Exception {

    public SIException() {
        super();
    }

    public SIException(String s) {
        super(s);
    }
}
