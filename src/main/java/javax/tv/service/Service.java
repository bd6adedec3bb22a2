package javax.tv.service;

import javax.tv.locator.Locator;

/**
 * Implementations must keep equals and hashCode consistent, so two objects for the same service
 * compare equal and hash alike. retrieveDetails delivers its result to the requestor, and the
 * returned SIRequest lets the caller cancel it.
 */
public interface Service
{
    /**
     * Indicates whether this service has multiple instances.
     * 
     * @return true if this <code>Service</code> has multiple instances; false otherwise.
     */
    boolean hasMultipleInstances();

    /**
     * Gets the type of service represented by this object.
     * 
     * @return the type of service represented by this <code>Service</code>.
     */
    ServiceType getServiceType();

    /**
     * Gets the name of this service.
     * 
     * @return the name of the requested service.
     */
    String getName();

    /**
     * Gets the <code>Locator</code> associated with this <code>Service</code>.
     * 
     * @return a <code>Locator</code> identifying this service.
     */
    Locator getLocator();

    /**
     * Indicates if another object is a <code>Service</code> instance that represents the same service as this one.
     * 
     * @param obj the object to compare with this <code>Service</code>.
     * 
     * @return true if <code>obj</code> represents the same service as this <code>Service</code>.
     */
    boolean equals(Object obj);

    /**
     * Returns the hash code value for this <code>Service</code>.
     * 
     * @return a hash code value for this object.
     * 
     * @see #equals(java.lang.Object)
     */
    int hashCode();

    /**
     * Retrieves details about this service.
     * 
     * @param requestor the destination of the result of this retrieval request.
     * 
     * @return <code>SIRequest</code> object to allow the caller to cancel the retrieve request.
     */
    SIRequest retrieveDetails(SIRequestor requestor);
}
