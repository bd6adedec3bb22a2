package com.philips.bluray.ti;

import java.util.NoSuchElementException;

import javax.tv.service.Service;
import javax.tv.service.navigation.ServiceIterator;
import javax.tv.service.navigation.ServiceList;

/**
 * ServiceIteratorImpl Is the iterator impl class used in ServiceList
 */
final class ServiceIteratorImpl implements ServiceIterator
{
    private ServiceList list = null;
    /**
     * Index of the last service returned. -1 means before the first element, and list.size() means
     * past the last.
     */
    private int index = -1;

    /**
     * Constructor for ServiceIteratorImpl
     *
     * @param list The service list to iterate over.
     */
    ServiceIteratorImpl(ServiceList list)
    {
        this.list = list;
    }

    /**
     * Indicates if there are more options on this iterator.
     *
     * @return true if there are additional options is this iterator otherwise
     *         false
     */
    public boolean hasNext()
    {
        int nextIndex = index + 1;
        return (nextIndex >= 0 && nextIndex < list.size());
    }

    /**
     * Indicates if there is a previous option on this iterator.
     *
     * @return true if there is a preceding options on this iterator otherwise
     *         false
     */
    public boolean hasPrevious()
    {
        int previousIndex = index - 1;
        // After the first nextService the index is 0, so this returns false. previousService
        // yields the element before the one last returned.
        return (previousIndex >= 0 && previousIndex < list.size());
    }

    /**
     * Return the next item in the iteration.
     *
     * @return the next item in the iteration
     * @exception java.util.NoSuchElementException
     *                Iteration has no more elements.
     */
    public Service nextService()
    {
        if (false == hasNext())
        {
            throw new NoSuchElementException("End of list reached");
        }

        index++;

        return list.getService(index);
    }

    /**
     * Return the previous item in the iteration.
     *
     * @return the previous item in the iteration
     * @exception java.util.NoSuchElementException
     *                Iteration has no more elements.
     */
    public Service previousService()
    {
        if (false == hasPrevious())
        {
            throw new NoSuchElementException("Beginning of list reached");
        }

        index--;

        return list.getService(index);
    }

    /**
     * Move the iterator to the beginning of the list.
     */
    public void toBeginning()
    {
        index = -1;
    }

    /**
     * Move the iterator to the end of the list.
     */
    public void toEnd()
    {
        // From here, previousService returns the last service and hasNext returns false.
        index = list.size();
    }
}
