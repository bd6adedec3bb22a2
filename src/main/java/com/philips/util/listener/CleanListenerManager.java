package com.philips.util.listener;

import com.philips.bluray.application.listener.ApplicationDestroyedEvent;
import com.philips.bluray.application.listener.DestroyListener;
import com.philips.bluray.application.listener.DestroyListenerManager;

import java.util.EventListener;
import java.util.Iterator;
import java.util.List;

/**
 * Manager for objects that hold event listeners, no event listener needed to remove listeners
 * created for an application.
 * 
 */
public class CleanListenerManager extends PlainListenerManager implements
        DestroyListener {

    /**
     * Instantiates a new CleanListenerManager.
     * 
     * @param adapter <code>ListenerAdapter</code> for this
     *            <code>ListenerManager</code>.
     */
    public CleanListenerManager(final ListenerAdapter adapter) {
        this(adapter, SingleThreadNoFlushPolicy.getInstance());
    }

    /**
     * Instantiates a new CleanListenerManager.
     * 
     * @param adapter <code>ListenerAdapter</code> for this
     *            <code>ListenerManager</code>.
     * @param policy The <code>DispatchPolicy</code> of this ListenerManager
     *            dictates the Thread model which will be used to dispatch
     *            Events.
     */
    public CleanListenerManager(final ListenerAdapter adapter,
            final DispatchPolicy policy) {
        super(adapter, policy);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.philips.util.listener.PlainListenerManager#addListener(java.util
     * .EventListener)
     */
    public void addListener(final EventListener listener) {
        if (listener != null) {
            synchronized (listenerList) {
                // Registers with DestroyListenerManager only on the first add. It stays registered
                // until removeListener empties the list again.
                if (listenerList.isEmpty()) {
                    DestroyListenerManager.addListener(this); // register to the
                                                              // master
                    // manager
                }
                // The super call ignores a listener that is already present, so a duplicate add
                // causes no second registration.
                super.addListener(listener);
            }
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.philips.util.listener.PlainListenerManager#removeListener(java
     * .util.EventListener)
     */
    public void removeListener(final EventListener listener) {
        if (listener != null) {
            // Removal and unregistering run under the DestroyListenerManager class lock and then
            // under listenerList.
            synchronized (DestroyListenerManager.class) {
                synchronized (listenerList) {
                    super.removeListener(listener);
                    if (listenerList.isEmpty()) {
                        // Unregisters after the last listener leaves, so the master manager no
                        // longer holds this instance.
                        DestroyListenerManager.removeListener(this); // remove
                                                              // yourself as
                        // listener
                    }
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.philips.util.listener.PlainListenerManager#removeListeners()
     */
    public void removeListeners() {
        // super.removeListeners calls this class's removeListener per listener. Re-taking this
        // same lock there is reentrant.
        synchronized (DestroyListenerManager.class) {
            super.removeListeners();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.philips.bluray.application.listener.DestroyListener#destroy(com.
     * philips.bluray.application.listener.ApplicationDestroyedEvent)
     */
    public void destroy(ApplicationDestroyedEvent event) {

        synchronized (listenerList) {
            // This iterates a copy because removeListener shrinks listenerList. Iterating the list
            // itself would throw ConcurrentModificationException.
            Iterator iterator = ((List) listenerList.clone()).iterator();
            while (iterator.hasNext()) {
                EventListener source = (EventListener) iterator.next();
                if (DestroyListenerManager.hasReference(source, event)) {
                    removeListener(source);
                }

            }
        }

    }
}
