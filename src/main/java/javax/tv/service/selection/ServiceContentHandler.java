package javax.tv.service.selection;

import javax.tv.locator.Locator;

/**
 * A handler (player or application) that presents content of the service of a service context.
 */
public interface ServiceContentHandler {

    /**
     * @return the locators of the service components this handler presents.
     */
    Locator[] getServiceContentLocators();
}
