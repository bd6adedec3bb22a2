package javax.tv.service.navigation;

import javax.tv.service.Service;
import javax.tv.service.ServiceType;

public final class ServiceTypeFilter extends ServiceFilter
{

    /**
     * Creates a new <code>ServiceTypeFilter</code>.
     * 
     * @param type the <code>ServiceType</code> used as the filter value.
     * 
     * @throws NullPointerException if <code>type</code> is <code>null</code>.
     */
    public ServiceTypeFilter(ServiceType type)
    {
        // Because the type is never null, a service whose type is null is never accepted.
        if (type == null) {
            throw new NullPointerException("ServiceType cannot be null");
        }

        this.type = type;
    }

    /**
     * Indicates whether or not the given <code>Service</code> has a Type matching the filter criteria chosen as the
     * value for this filter.
     * 
     * @param service the <code>Service</code> used to evaluate the filter.
     * 
     * @return true if <code>service</code> is to be included in the result.
     */
    @Override
    public boolean accept(Service service)
    {
        // Compares by reference, so only the identical ServiceType instance matches. A null
        // service throws NullPointerException here.
        return ((service.getServiceType() == type));
    }

    /**
     * Returns the <code>ServiceType</code> used as the filter value.
     * 
     * @return The <code>ServiceType</code> being used by the filter.
     */
    public ServiceType getFilterValue()
    {
        return type;
    }

    private ServiceType type = null;
}
