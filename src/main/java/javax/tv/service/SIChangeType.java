/*
 * Defines shared add, modify and remove change-kind constants, each holding the label that
 * toString returns unchanged.
 */
package javax.tv.service;

public class SIChangeType
{
    private String name;
    public static final SIChangeType ADD = new SIChangeType("ADD");
    public static final SIChangeType MODIFY = new SIChangeType("MODIFY");
    public static final SIChangeType REMOVE = new SIChangeType("REMOVE");
    
    /**
     * Protected, so only subclasses or this package can create kinds beyond the three constants.
     */
    protected SIChangeType(String name)
    {
        this.name = null;
        this.name = name;
    }
    
    public String toString()
    {
        return name;
    }
}
