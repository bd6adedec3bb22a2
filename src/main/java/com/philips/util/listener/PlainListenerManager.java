package com.philips.util.listener;

import com.philips.bluray.logger.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

/**
 * default, minimal implementation of the ListenerManager, the policy defines
 * the ThreadModel of this object.
 *
 */
public  class PlainListenerManager implements ListenerManager {
    private ListenerAdapter listenerAdapter;
    /**
     * Holds listeners and is also the lock for every access to the list and to dispatcher.
     * Subclasses synchronize on it too.
     */
    protected final ArrayList listenerList =  new ArrayList();
    private DispatchPolicy policy =null;
    private Dispatcher dispatcher = null;

    /**
     * Constructor
     *
     * @param adapter listener adapter
     */
    public PlainListenerManager( ListenerAdapter adapter ) {

        listenerAdapter = adapter;
        // The one-argument constructor always dispatches on the caller's thread.
        this.policy = SameThreadPolicy.getInstance();
    }

    /**
     * the policy defines the ThreadModel of this object.
     *
     * @param adapter listener adapter
     * @param policy dispatch policy
     */
    public PlainListenerManager( ListenerAdapter adapter,DispatchPolicy policy  ) {

        listenerAdapter = adapter;
        this.policy = policy;

    }

    /**
     * Add a listener to the internal list of listeners
     *
     * @param listener listener to add
     */
    public void addListener( EventListener listener ) {

        if ( listener == null ) {
            return;
        }

        synchronized ( listenerList ) {
            // Presence is tested by identity. The same object is kept once, but two distinct
            // objects that are equal are both kept.
            if ( indexOf( listener ) == -1 ) {
                // A dispatcher exists exactly while the list is non-empty. It is taken from the
                // policy on the first add and released on the last removal.
                if(listenerList.isEmpty()){
                    dispatcher = policy.getDispatcher();
                }
                listenerList.add( listener );
            }
        }

    }

    /**
     * Remove a listener from the internal list of listeners
     *
     * @param listener listener to remove
     */
    public void removeListener( EventListener listener ) {
        if ( listener == null ) {
            return;
        }
        synchronized (listenerList) {
            int index = indexOf( listener );
            if ( index > -1 ) {
                listenerList.remove( index );
                if(listenerList.isEmpty()){
                    dispatcher.cleanup();
                    dispatcher = null;
                }
            }
        }
    }


    /**
     * Dispatches the event to the listeners.
     *
     * @param event event to dispatch
     */
    public void dispatchEvent( EventObject event ) {
        if(event == null){
            return;
        }
        synchronized ( listenerList ) {
            // With no listeners there is no dispatcher, and the event is dropped.
            if(dispatcher == null) {
                return;
            }
            // The dispatcher gets a snapshot. Adds or removes made during delivery do not change
            // this delivery, and the call runs while holding listenerList.
            Collection listeners = (ArrayList)listenerList.clone();
            dispatcher.dispatch(listeners, event, listenerAdapter);

        }
    }

    /**
     * checks if listener list is not empty and logs the registered listeners.
     *
     * @return true if one or more listeners have been added.
     */
    public boolean hasListeners(){
        synchronized (listenerList){
            boolean ret = !listenerList.isEmpty();
            if(ret){
                Log.debug(getClass().getName(),  "listenerList not empty");
                // A copy is iterated so the debug logging does not walk the live list.
                for(Iterator it = ((List)listenerList.clone()).iterator(); it.hasNext();){
                    Log.debug(getClass().getName(),  "listener = " + it.next());

                }

            }
        return ret;

        }
    }

    /**
     * removes all listeners.
     */
  public void removeListeners() {
    synchronized (listenerList){
        // Each removal goes through removeListener, so subclass overrides run per listener and the
        // last removal releases the dispatcher.
        for(Iterator it = ((List)listenerList.clone()).iterator(); it.hasNext();){
            removeListener( (EventListener) it.next());
        }
    }
  }

    /**
     * returns the index nr of the listener in the internal list, if present
     *
     * @param listener the listener to search for
     * @return  An int that points to the index of the listener in the
     *          list. -1 if not present or when the list is empty.
     */
    private final int indexOf( EventListener listener ) {
        int i;
        for ( i = 0; i < listenerList.size(); i++ ) {
            // Uses ==, not equals.
            if ( listenerList.get( i ) == listener ) {
                return i;
            }
        }
        return -1;
    }

    public String toString() {
        synchronized ( listenerList ){
            Iterator itr = listenerList.iterator();
            String result = getClass() + ": ListenerAdapter: " + listenerAdapter + ", Listeners: ";
            EventListener l;
            while ( itr.hasNext() ) {
                l = (EventListener) itr.next();
                result += l;
                if ( itr.hasNext() ) {
                    result += ", ";
                }
            }
            return result;
        }
    }
}
