package javax.tv.service.navigation;

import javax.tv.service.SIChangeType;

/**
 * Signals a component added, removed or changed within a ServiceDetails.
 */
public class ServiceComponentChangeEvent extends ServiceDetailsSIChangeEvent
{
    /**
     * Returns the <code>ServiceComponent</code> this event was constructed with. This value is the same as the return
     * value of <code>getSIElement()</code>, except cast to a more specific type.
     * 
     * @return the <code>ServiceComponent</code> for which this event indicates a component addition, deletion, or
     *         modification to the <code>ServiceDetails</code>.
     */
    public ServiceComponent getServiceComponent()
    {
        // The constructor only accepts a ServiceComponent, so this cast cannot fail; a null
        // component yields null.
        return (ServiceComponent) getSIElement();
    }

    /**
     * Creates a new <code>ServiceComponentChangeEvent</code> to represent the addition, deletion, or modification of a
     * component in the <code>ServiceDetails</code> SI data.
     * 
     * @param src the <code>ServiceDetails</code> that has detected the change.
     * @param type the type of this <code>ServiceDetailsSIChangeEvent</code>.
     * @param comp the <code>ServiceComponent</code> that has been added, deleted, or modified.
     * 
     * @throws IllegalArgumentException if <code>src</code> is <code>null</code>.
     * 
     * @see java.util.EventObject#EventObject(java.lang.Object)
     * @see javax.tv.service.navigation.ServiceDetailsSIChangeEvent#getServiceDetails()
     * @see javax.tv.service.navigation.ServiceComponentChangeEvent#getServiceComponent()
     * @see javax.tv.service.SIChangeEvent#getChangeType()
     */
    public ServiceComponentChangeEvent(ServiceDetails src, SIChangeType type, ServiceComponent comp)
    {
        // A null src makes EventObject throw IllegalArgumentException; getServiceDetails reads
        // this source back.
        super(src, type, comp);
    }

}
