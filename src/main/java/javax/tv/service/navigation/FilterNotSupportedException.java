package javax.tv.service.navigation;

import javax.tv.service.SIException;

/**
 * Signals a filter value that the service filter does not support.
 */
public class FilterNotSupportedException extends SIException {

    public FilterNotSupportedException() {
        super();
    }

    public FilterNotSupportedException(String s) {
        super(s);
    }
}
