package javax.tv.service.navigation;

import javax.tv.service.SIChangeListener;

/**
 * Receives notice when the components of a service are added, removed or changed.
 */
public interface ServiceComponentChangeListener extends SIChangeListener {

    void notifyChange(ServiceComponentChangeEvent event);
}
