package javax.tv.service.navigation;

/**
 * getCASystemIDs lists the CA systems giving access; isFree reports free-to-air.
 */
public interface CAIdentification
{
    /**
     * Returns the CA system IDs with which this service can be accessed.
     * 
     * @return array of CA system IDs.
     * 
     * @see #isFree()
     */
    public int[] getCASystemIDs();

    /**
     * Indicates if the service is free.
     * 
     * @return true if the service is a free-to-air service.
     * 
     * @see #getCASystemIDs()
     */
    public boolean isFree();

}
