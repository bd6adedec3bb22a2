package com.philips.bluray.media.controls;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.Handler;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;

import java.util.EventListener;
import java.util.EventObject;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.TransitionEvent;

import org.bluray.media.UOMaskTableChangedEvent;
import org.bluray.media.UOMaskTableControl;
import org.bluray.media.UOMaskTableListener;
import org.bluray.media.UOMaskedEvent;

/**
 * Implementation of the UO Mask table control interface which pertains to the masked user
 * operations in the player.
 * The class relies on events passed from native to provide notification of changes to the
 * UO mask table and of a user operation getting masked.
 * It aggregates the UOMaskTableChangeListenerManager to listen for UO mask table changed events
 * from the native player. It aggregates the UOMaskedUOListenerManager to listen for UO masked events
 * from native.
 */
public class UOMaskTableControlImpl
    extends GenericControl
    implements UOMaskTableControl, ListenerAdapter, EventListener, UOMaskTableChangeNativeEventListener,
    UOMaskedUONativeEventListener, ControllerListener {
    /**
     * Listener manager for native UO mask table changed events.
     */
    private ListenerManager nativeUOMaskTableChangeListenerManager = null;

    /**
     * Listener manager for native UO masked events.
     */
    private ListenerManager nativeUOMaskedUOListenerManager = null;

    /**
     * Listener manager for the xlet listeners of UO mask table events.
     */
    private ListenerManager xletListenerManager;

    /**
     * A lock object used to control access and listener management to this object.
     */
    private final Object listenerLock = new Object ();

    /**
     * The class name of this instance - used for logging purposes
     */
    private final String ENTNAME = getClass().getName();

    /**
     * Difference accepted between the player rate and 1.0.
     */
    private static final double OFFSET = 0.0001;

    /**
     * Length of the uo mask table.
     */
    private static final int UOMaskTableLength = 64;

    /**
     * Create an instance of the UOMaskTableControlImpl class.
     *
     * @param mediaController the player controller.
     */
    public UOMaskTableControlImpl (com.philips.bluray.media.support.player.Handler mediaController) {
        super (mediaController);
        // The factory hands out one shared manager for the whole process, so several controls
        // register on the same native manager.
        this.nativeUOMaskTableChangeListenerManager =
            com.philips.bluray.media.controls.UOMaskTableChangeListenerManagerFactory.getInstance ().
            getListenerManager ();
        this.nativeUOMaskedUOListenerManager =
            UOMaskedUOListenerManagerFactory.getInstance ().getListenerManager ();

        // This control is the adapter, so each dispatch to an xlet listener goes through
        // transmitEvent below.
        this.xletListenerManager = new CleanListenerManager (this);
        // Player transitions are watched so native listening can follow the player state, even
        // while xlet listeners are registered.
        mediaController.addInternalControllerListener (this);
    }

    /* (non-Javadoc)
     * @see org.bluray.media.UOMaskTableControl#addUOMaskTableEventListener(org.bluray.media.UOMaskTableListener)
     */
    public void addUOMaskTableEventListener (UOMaskTableListener listener) {
        // Xlet and native registrations change together under this lock, so controllerUpdate and
        // destroy never see them half updated.
        synchronized (listenerLock) {
            this.xletListenerManager.addListener (listener);
            // Every added xlet listener makes sure this control gets the native events it
            // forwards.
            this.nativeUOMaskTableChangeListenerManager.addListener (this);
            this.nativeUOMaskedUOListenerManager.addListener (this);
        }
    }

    /* (non-Javadoc)
     * @see org.bluray.media.UOMaskTableControl#removeUOMaskTableEventListener(org.bluray.media.UOMaskTableListener)
     */
    public void removeUOMaskTableEventListener (UOMaskTableListener listener) {
        synchronized (listenerLock) {
            this.xletListenerManager.removeListener (listener);
            // Native listening is dropped only once the last xlet listener has gone.
            if (!this.xletListenerManager.hasListeners ()) {
                this.nativeUOMaskTableChangeListenerManager.removeListener (this);
                this.nativeUOMaskedUOListenerManager.removeListener (this);
            }
        }
    }

    /* (non-Javadoc)
     * @see org.bluray.media.UOMaskTableControl#getMaskedUOTable()
     */
    public boolean[] getMaskedUOTable () {
        // Each call allocates a fresh array, so a caller changing it cannot affect later results.
        return this.getNewMaskedUOTable ();
    }

    /* (non-Javadoc)
     * @see com.philips.util.listener.ListenerAdapter#transmitEvent(java.util.EventListener, java.util.EventObject)
     */
    public void transmitEvent (EventListener listener, EventObject event) {
        // Only UOMaskTableChangedEvent and UOMaskedEvent are dispatched to xlet listeners, so any
        // other event falls into the masked-event cast.
        if (event instanceof UOMaskTableChangedEvent) {
            ((UOMaskTableListener) listener).receiveUOMaskTableChangedEvent ((UOMaskTableChangedEvent) event);
        }
        else {
            ((UOMaskTableListener) listener).receiveUOMaskedEvent ((UOMaskedEvent) event);
        }
    }

    /* (non-Javadoc)
     * @see com.philips.bluray.media.controls.
     *        UOMaskTableChangeNativeEventListener#uOMaskTableChanged(com.philips.bluray.media.controls.
     *        UOMaskTableChangeNativeEvent)
     */
    public void uOMaskTableChanged (UOMaskTableChangeNativeEvent event) {
        // The rate is compared with a 0.0001 tolerance, not exactly, so a rate of 1.00005 still
        // counts as normal play.
        if (Math.abs (getController ().getRate () - 1.0f) > OFFSET) {
            // not playing at normal rate: the change is not reported.
            return;
        }
        // The event holds no table; listeners call getMaskedUOTable to read the current contents.
        this.xletListenerManager.dispatchEvent (new UOMaskTableChangedEvent (this));
    }

    /* (non-Javadoc)
     * @see com.philips.bluray.media.controls.UOMaskedUONativeEventListener#uOMaskedUOChanged
     *        (com.philips.bluray.media.controls.UOMaskedUONativeEvent)
     */
    public void uOMaskedUOChanged (UOMaskedUONativeEvent event) {
        // Positions outside 0..63 are dropped, so every forwarded UOMaskedEvent indexes the
        // 64-entry table.
        if (event.getPosition () < UOMaskTableControlImpl.UOMaskTableLength && event.getPosition () >= 0) {
            this.xletListenerManager.dispatchEvent (new UOMaskedEvent (this, event.getPosition ()));
        }
    }

    /**
     * {@inheritDoc}
     * Toggle the event listener based on the player state.
     */
    public void controllerUpdate (ControllerEvent controllerEvent) {
        // Only transitions toggle native listening; other controller events are ignored.
        if (controllerEvent instanceof TransitionEvent) {
            synchronized (this.listenerLock) {
                if (this.isPlayerActive ()) {
                    if (this.xletListenerManager.hasListeners ()) {
                        this.nativeUOMaskTableChangeListenerManager.addListener (this);
                        this.nativeUOMaskedUOListenerManager.addListener (this);
                    }
                }
                else {
                    if (this.nativeUOMaskTableChangeListenerManager.hasListeners ()) {
                        this.nativeUOMaskTableChangeListenerManager.removeListener (this);
                    }
                    if (this.nativeUOMaskedUOListenerManager.hasListeners ()) {
                        this.nativeUOMaskedUOListenerManager.removeListener (this);
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     * Release all allocated resources.
     */
    public void destroy () {
        // The controller listener goes first, so no later transition can re-attach native
        // listeners. After this the fields are null and the control must not be used.
        synchronized (this.listenerLock) {
            this.getController ().removeInternalControllerListener (this);
            this.xletListenerManager.removeListeners ();
            this.nativeUOMaskTableChangeListenerManager.removeListener (this);
            this.nativeUOMaskedUOListenerManager.removeListener (this);

            this.xletListenerManager = null;
            this.nativeUOMaskTableChangeListenerManager = null;
            this.nativeUOMaskedUOListenerManager = null;
        }
    }

    /**
     * Get a new instance of the uo mask table.
     *
     * @return a new uo mask table
     * @see org.bluray.media.UOMaskTableControl#getMaskedUOTable()
     */
    private boolean[] getNewMaskedUOTable () {
        // Returned on failure: all entries false, so no operation reads as masked.
        boolean[] uoMaskTable = new boolean[UOMaskTableLength];

        boolean[] nativeUOMaskTable = new boolean[UOMaskTableLength];
        // Native fills the passed array; a status of 0 means success.
        int status = nativeGetMaskedUOTable (nativeUOMaskTable);
        if (status != 0) {
            Log.error (ENTNAME, "Native failed to get UO mask table.");
            return uoMaskTable;
        }
        if (nativeUOMaskTable.length != UOMaskTableLength) {
            return uoMaskTable;
        }
        else {
            return nativeUOMaskTable;
        }
    }

    /**
     * Retrieve the masked UO table.
     *
     * @param uoMaskTable
     *            An array of 64 boolean entries that will reflect the contents of the UO mask table
     * @return 0 if successful
     */
    native int nativeGetMaskedUOTable (boolean[] uoMaskTable);
}
