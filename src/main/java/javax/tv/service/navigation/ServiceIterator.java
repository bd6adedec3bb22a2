package javax.tv.service.navigation;

import javax.tv.service.Service;

/**
 * Bidirectional iterator over the services of a service list.
 */
public interface ServiceIterator {

    void toBeginning();

    void toEnd();

    Service nextService();

    Service previousService();

    boolean hasNext();

    boolean hasPrevious();
}
