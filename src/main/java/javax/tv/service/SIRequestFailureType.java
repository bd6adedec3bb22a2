package javax.tv.service;

/**
 * Type-safe enumeration: the four constants are shared instances, and subclasses can add more
 * through the protected constructor.
 */
public class SIRequestFailureType
{
    private String name = null;

    /** The <code>SIRequest</code> was canceled. */
    public static final SIRequestFailureType CANCELED = new SIRequestFailureType("CANCELED");

    /** The data is unavailable. */
    public static final SIRequestFailureType DATA_UNAVAILABLE = new SIRequestFailureType("DATA_UNAVAILABLE");

    /** There are insufficient resources to process the <code>SIRequest</code>. */
    public static final SIRequestFailureType INSUFFICIENT_RESOURCES = new SIRequestFailureType(
        "INSUFFICIENT_RESOURCES");

    /** The reason for the failure is unknown. */
    public static final SIRequestFailureType UNKNOWN = new SIRequestFailureType("UNKNOWN");

    /**
     * Creates a new <code>SIRequestFailureType</code> with the specified name.
     * 
     * @param name is the name of the resulting <code>SIRequestFailureType</code> type.
     * 
     * @throws NullPointerException if <code>name</code> is <code>null</code>.
     */
    protected SIRequestFailureType(String name)
    {
        // Checked before assignment, so no instance ever has a null name and toString never
        // returns null.
        if (name == null) {
            throw new NullPointerException("Name cannot be null");
        }

        this.name = name;
    }

    /**
     * Gets the name of this <code>SIRequestFailureType</code>.
     * 
     * @return the name of this <code>SIRequestFailureType</code>.
     */
    @Override
    public String toString()
    {
        return name;
    }
}
