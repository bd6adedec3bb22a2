/*
 * Presents a java List of Service objects as a JavaTV ServiceList, checking at construction that
 * every element is a Service. Lookups delegate to the list. Filtering and name sorting build new
 * ServiceListImpl instances over fresh collections, leaving this one unchanged. Iteration is
 * handed to ServiceIteratorImpl, which receives this list, and sorting by number is unsupported.
 */
package com.philips.bluray.ti;

import com.philips.bluray.test.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.SIManager;
import javax.tv.service.Service;
import javax.tv.service.navigation.ServiceFilter;
import javax.tv.service.navigation.ServiceIterator;
import javax.tv.service.navigation.ServiceList;
import javax.tv.service.navigation.SortNotAvailableException;

/**
 * List of Blu-ray disc services.
 */
class ServiceListImpl implements ServiceList {
	
    /** A list of Services */
    private List list = null;
    
    /* Comparator for sorting by service name */
    public static final Comparator SERVICE_NAME_COMPARATOR = new Comparator() {
        // Uses String.compareTo on the names, so ordering is case-sensitive by character code, for
        // example "Zeta" before "alpha".
        public int compare(Object o1, Object o2) { return ((Service)o1).getName().compareTo(((Service)o2).getName()); } 
    };

    /* services of a List */
    ServiceListImpl(List list) {
    	Assert.preCondition(list!=null, "null services");
        // Every element is checked up front so the casts to Service elsewhere in this class cannot
        // fail.
        Iterator i=list.iterator();
        while (i.hasNext()) {
        	Object o = i.next();
        	Assert.preCondition(o instanceof Service, "unexpected " + o.getClass() + " found in Service list");
        }
        // The list is kept by reference, not copied.
        this.list = list;
    }

    /* services of an array */
    ServiceListImpl(Service[] services) {
        this(Arrays.asList(services));
    }    
    
    public boolean contains(Service s) {
    	return list.contains(s);
    }
    
    public int indexOf(Service s) {
        return list.indexOf(s);
    }
    
    public int size() {
    	return list.size();
    }
    
    public Service findService(Locator l) throws InvalidLocatorException{
    	// The service returned by SIManager is discarded; this call only turns a SecurityException
    	// for the locator into an InvalidLocatorException.
    	SIManager manager = SIManager.createInstance();
    	if (null != manager){
    		try {
                manager.getService(l);
            } catch (SecurityException e) {
                throw new InvalidLocatorException(l, e.getMessage());
            }
    	}
    	
    	// A linear scan returns the first service whose locator equals l, skipping null entries,
    	// or null when none matches.
    	Service result = null;
        Iterator iter = list.iterator();
        while(iter.hasNext()){
            Service serv = (Service) iter.next();
            if (serv!=null && l.equals(serv.getLocator())) {
                result = serv;
                break;
            }
        }
        return result;
    }
    
    /* elements */
    public Service getService(int idx) {
        return (Service)list.get(idx);
    }
    
    /* elements */
    public ServiceIterator createServiceIterator() {
        return new ServiceIteratorImpl(this);
    }
    
    public ServiceList filterServices(ServiceFilter filter) {
    	if (filter==null) {
            // A null filter accepts everything, so this same instance is returned instead of a
            // copy.
            return this;
        }
    	List newList = new ArrayList();
        Iterator i = list.iterator();
        while(i.hasNext()) {
        	Service s = (Service)i.next();
        	if (filter.accept(s)) {
        		newList.add(s);
        	}
        }
        return new ServiceListImpl(newList);
    }

    public ServiceList sortByName() {
        Service[] as = new Service[list.size()];
        // toArray fills the presized array, giving a typed Service[] that Arrays.sort can order.
        as=(Service[])list.toArray(as);
        Arrays.sort(as, SERVICE_NAME_COMPARATOR);
        return new ServiceListImpl(as);
    }

    public ServiceList sortByNumber() throws SortNotAvailableException {
        throw new SortNotAvailableException();
    }
    
}
