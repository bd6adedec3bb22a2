package javax.tv.service.navigation;

/**
 * Type-safe enumeration of delivery media: the four constants are shared instances, and subclasses
 * may add more.
 */
public class DeliverySystemType
{
    private String name = null;

    /** The broadcast delivery medium is cable. */
    public static final DeliverySystemType CABLE = new DeliverySystemType("CABLE");

    /** The broadcast delivery medium is satellite. */
    public static final DeliverySystemType SATELLITE = new DeliverySystemType("SATELLITE");

    /** The broadcast delivery medium is terrestrial. */
    public static final DeliverySystemType TERRESTRIAL = new DeliverySystemType("TERRESTRIAL");

    /** The broadcast delivery medium is unknown. */
    public static final DeliverySystemType UNKNOWN = new DeliverySystemType("UNKNOWN");

    /**
     * Constructs an DeliverySystemType with the specified name.
     * 
     * @param name is the name of the resulting DeliverySystemType type.
     */
    protected DeliverySystemType(String name)
    {
        // The exception aborts construction, so no instance with a null name ever escapes.
        this.name = name;
        if (name == null) {
            throw new NullPointerException("Invalid name");
        }
    }

    /**
     * Gets the name of this DeliverySystemType.
     * 
     * @return the name of this DeliverySystemType.
     */
    @Override
    public String toString()
    {
        return name;
    }
}
