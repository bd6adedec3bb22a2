package javax.tv.service.navigation;

import javax.tv.service.SIException;

/**
 * Signals that the requested sort order is not available for a service list.
 */
public class SortNotAvailableException extends SIException {

    public SortNotAvailableException() {
        super();
    }

    public SortNotAvailableException(String s) {
        super(s);
    }
}
