package javax.tv.service.selection;

/**
 * Base of the exceptions of service context operations.
 */
public class ServiceContextException extends Exception {

    public ServiceContextException() {
        super();
    }

    public ServiceContextException(String s) {
        super(s);
    }
}
