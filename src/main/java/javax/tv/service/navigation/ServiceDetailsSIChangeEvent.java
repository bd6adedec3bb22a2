package javax.tv.service.navigation;

import javax.tv.service.SIChangeEvent;
import javax.tv.service.SIChangeType;
import javax.tv.service.SIElement;

public abstract class ServiceDetailsSIChangeEvent extends SIChangeEvent
{
    /**
     * Returns the <code>ServiceDetails</code> representing the modified object. This value is the same as the value
     * returned by <code>EventObject.getSource()</code>, except cast to a more specific type.
     * 
     * @return the <code>ServiceDetails</code> for which this <code>ServiceDetailsSIChangeEvent</code> indicates a
     *         component addition, deletion, or modification.
     */
    public ServiceDetails getServiceDetails()
    {
        // The only constructor takes a ServiceDetails source, so this cast cannot fail here or in
        // subclasses.
        return (ServiceDetails) getSource();
    }

    /**
     * Creates a new <code>ServiceDetailsSIChangeEvent</code>.
     * 
     * @param src the <code>ServiceDetails</code> that is the source of this event.
     * @param type the type of this <code>ServiceDetailsSIChangeEvent</code>.
     * @param comp the <code>SIElement</code> that was added, deleted, or modified.
     * 
     * @throws IllegalArgumentException if <code>src</code> is <code>null</code>.
     * 
     * @see java.util.EventObject#EventObject(java.lang.Object)
     * @see javax.tv.service.navigation.ServiceDetailsSIChangeEvent#getServiceDetails()
     */
    public ServiceDetailsSIChangeEvent(ServiceDetails src, SIChangeType type, SIElement comp)
    {
        // A null src throws IllegalArgumentException from EventObject; the element is stored
        // unchecked and may be null.
        super(src, type, comp);
    }

}
