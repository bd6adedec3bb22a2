package javax.tv.service.selection;

/**
 * Signals that the resources for an operation are not available.
 */
public class InsufficientResourcesException extends ServiceContextException {

    public InsufficientResourcesException() {
        super();
    }

    public InsufficientResourcesException(String s) {
        super(s);
    }
}
