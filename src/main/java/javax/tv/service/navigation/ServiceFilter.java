package javax.tv.service.navigation;

import javax.tv.service.Service;

/**
 * Selects the services that go into a filtered service list.
 */
public abstract class ServiceFilter {

    protected ServiceFilter() {
    }

    /**
     * @param service the service to test.
     * @return true if the service passes this filter.
     */
    public abstract boolean accept(Service service);
}
