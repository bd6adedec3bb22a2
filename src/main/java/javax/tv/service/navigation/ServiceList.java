package javax.tv.service.navigation;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.Service;

/**
 * Positions run from 0 to size() - 1, so a list of 3 services has indexes 0, 1 and 2. indexOf
 * returns -1 for an absent service, and contains(s) should agree with indexOf(s) >= 0. sortByName,
 * sortByNumber and filterServices create new lists rather than reordering this one, and
 * sortByNumber may instead throw SortNotAvailableException. findService throws
 * InvalidLocatorException when the locator does not name a service. Equal lists must return equal
 * hash codes.
 */
public interface ServiceList
{
    /**
     * Gets the number of <code>Service</code>s this list represents.
     * 
     * @return a <code>int</code> representing the number of Services in this List.
     */
    int size();

    /**
     * Returns the <code>Service</code> at the specified index.
     * 
     * @param index the index of the Service to return from the List, starting with 0.
     * 
     * @return the <code>Service</code> at this index position in the <code>List</code>.
     */
    Service getService(int index);

    /**
     * Returns the index of the first occurrence of the specified <code>Service</code> in this List, or -1 if this List
     * does not contain the Service.
     * 
     * @param service the Service to look for in this list.
     * 
     * @return the index of the Service in the List, where 0 is the beginning of the List, or -1 if the Service is not
     *         in the List.
     */
    int indexOf(Service service);

    /**
     * Indicates if this <code>ServiceList</code> contains the specified service.
     * 
     * @param service the Service to look for in this List.
     * 
     * @return true if the List contains this Service; false otherwise.
     */
    boolean contains(Service service);

    /**
     * Creates a <code>ServiceList</code> of the current <code>Service</code>s sorted in alphabetic order by
     * <code>Service</code> name.
     * 
     * @return a sorted <code>ServiceList</code> in alphabetic order.
     */
    ServiceList sortByName();

    /**
     * Creates a <code>ServiceList</code> of the current <code>Service</code>s sorted by <code>Service</code> number.
     * 
     * @return a sorted <code>ServiceList</code> in ascending order of service number.
     * 
     * @throws SortNotAvailableException if the sort is not available for this service list.
     */
    ServiceList sortByNumber() throws SortNotAvailableException;

    /**
     * Returns a <code>ServiceList</code> with the subset of the current <code>ServiceList</code> contents that matches
     * the specified <code>ServiceFilter</code>.
     * 
     * @param filter the <code>ServiceFilter</code> criteria.
     * 
     * @return subset of the current <code>ServiceList</code> that matches the specified <code>ServiceFilter</code>.
     * 
     * @see javax.tv.service.navigation.ServiceFilter#accept(Service service)
     */
    ServiceList filterServices(ServiceFilter filter);

    /**
     * Compares the specified Object with this <code>ServiceList</code> for equality.
     * 
     * @param obj Object to be compared with this <code>ServiceList</code>.
     * 
     * @return <code>true</code> if the specified Object is equal to this <code>ServiceList</code>, <code>false</code>
     *         otherwise.
     */
    boolean equals(Object obj);

    /**
     * Returns the hash code value for this <code>ServiceList</code>.
     * 
     * @return a hash code value for this object.
     * 
     * @see #equals(Object obj)
     */
    int hashCode();

    /**
     * Finds the <code>Service</code> in this list identified by the given <code>Locator</code>.
     * 
     * @param l the Locator that identifies the <code>Service</code> desired.
     * 
     * @return the matching <code>Service</code> in the <code>ServiceList</code> for the Locator <code>l</code>.
     * 
     * @throws InvalidLocatorException Thrown if the <code>Locator</code> <code>l</code> does not specify a
     *         <code>Service</code>.
     */
    Service findService(Locator l) throws InvalidLocatorException;

    /**
     * Creates a new instance of a <code>ServiceIterator</code> for the current <code>ServiceList</code>.
     * 
     * @return a <code>ServiceIterator</code> instance for the current <code>ServiceList</code>.
     * 
     * @see javax.tv.service.navigation.ServiceIterator
     */
    ServiceIterator createServiceIterator();
}
