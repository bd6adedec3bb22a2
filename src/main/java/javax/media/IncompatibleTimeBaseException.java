package javax.media;

/**
 * A Clock cannot use the TimeBase.
 */
public class IncompatibleTimeBaseException extends MediaException {

    public IncompatibleTimeBaseException() {
        super();
    }

    public IncompatibleTimeBaseException(String reason) {
        super(reason);
    }
}
