package javax.tv.service;

import javax.tv.locator.Locator;

/**
 * Both methods are redeclared as part of the contract. Logically equal elements must return the
 * same hash code.
 */
public interface SIElement extends SIRetrievable
{
    /**
     * Returns the <code>Locator</code> of this service information element.
     * 
     * @return the <code>Locator</code> that identifies this service information element.
     */
    Locator getLocator();

    /**
     * Gets the type of service information this element represents.
     * 
     * @return a <code>ServiceInformationType</code> instance that represents the type of the underlying SI.
     */
    ServiceInformationType getServiceInformationType();

    /**
     * Compares this <code>SIElement</code> with the given object for equality.
     * 
     * @param obj the reference object with which to compare.
     * 
     * @return <code>true</code> if this <code>SIElement</code> is logically equal to <code>obj</code>;
     *         <code>false</code> otherwise.
     * 
     * @see #hashCode()
     */
    boolean equals(Object obj);

    /**
     * Returns a hash code value for the service information element. This method exists in order to match the
     * function provided by the <code>equals</code> method.
     * 
     * @return a hash code value for this object.
     * 
     * @see #equals(java.lang.Object)
     */
    int hashCode();
}
