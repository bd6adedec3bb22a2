package javax.tv.service;

import java.util.Date;

/**
 * An object that can be retrieved through the service information API.
 */
public interface SIRetrievable {

    /**
     * @return the time the information was last updated, or null if unknown.
     */
    Date getUpdateTime();
}
