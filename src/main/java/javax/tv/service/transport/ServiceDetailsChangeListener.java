package javax.tv.service.transport;

import javax.tv.service.SIChangeListener;

/**
 * Receives notice of changes to the service details carried by a transport.
 */
public interface ServiceDetailsChangeListener extends SIChangeListener {

    void notifyChange(ServiceDetailsChangeEvent event);
}
