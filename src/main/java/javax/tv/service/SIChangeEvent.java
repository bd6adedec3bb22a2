package javax.tv.service;

import java.util.EventObject;

/**
 * Base for SI change events; subclasses narrow the source and element types with casting getters.
 */
public abstract class SIChangeEvent extends EventObject
{
    /**
     * The <code>SIChangeEvent</code> type.
     * 
     * @see #getChangeType()
     */
    private final SIChangeType siChangeType;

    /**
     * The specific service information element is affected by the change indicated by this event.
     * 
     * @see #getSIElement()
     */
    private final SIElement siElement;

    /**
     * Returns the type of this <code>SIChangeEvent</code>. It indicates that the <code>SIElement</code> returned by
     * {@link #getSIElement()} has been added, deleted, or modified to the <code>SIElement</code>'s containing SI
     * object.
     * 
     * @return the <code>SIChangeType</code> of this event.
     * @see #getSIElement()
     */
    public SIChangeType getChangeType()
    {
        // May be null, since the constructor does not check it.
        return siChangeType;
    }

    /**
     * Returns the specific service information element affected by the change indicated by this event.
     * 
     * @return the service information element that is involved in this event.
     * @see #getChangeType()
     */
    public SIElement getSIElement()
    {
        return siElement;
    }

    /**
     * Creates a new <code>SIChangeEvent</code>. This is intended only to be used by implementations of SI objects.
     * 
     * @param source the SI object from the addition/deletion/modification to which this event originated.
     * @param siChangeType the type of change that has occurred.
     * @param siElement the service information element that was added/deleted/modified in the change this event
     *        represents, or <code>null</code>.
     * 
     * @throws IllegalArgumentException if <code>source</code> is <code>null</code>.
     * @see #getSource()
     * @see EventObject#EventObject(Object)
     * @see #getChangeType()
     * @see #getSIElement()
     */
    public SIChangeEvent(Object source, SIChangeType siChangeType, SIElement siElement)
    {
        // EventObject throws IllegalArgumentException for a null source. The change type and
        // element are stored unchecked and may be null.
        super(source);
        this.siChangeType = siChangeType;
        this.siElement = siElement;
    }

    /**
     * Returns a <code>String</code> representation of this <code>SIChangeEvent</code>.
     * <p>
     * <blockquote><i> getClass().getName() + "[source=" + source + ", siChangeType=" + siChangeType + ", siElement=" +
     * siElement + "]" </i></blockquote> <p>
     * 
     * @return a <code>String</code> representation of this <code>SIChangeEvent</code>.
     */
    @Override
    public String toString()
    {
        // Uses the runtime class name, so subclasses show their own name. A null element prints as
        // "siElement=null".
        return getClass().getName() + "[source=" + source + ", siChangeType=" + siChangeType + ", siElement=" + siElement
            + "]";
    }

}
