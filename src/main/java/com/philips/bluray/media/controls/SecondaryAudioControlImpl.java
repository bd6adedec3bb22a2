package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.ti.SIUtil;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.util.EventListener;
import java.util.EventObject;

import org.bluray.media.SecondaryAudioControl;
import org.bluray.media.StreamNotAvailableException;

/**
 * The implementation for the SecondaryAudioControl interface.
 */
public class SecondaryAudioControlImpl
    extends  AudioControlImpl
    implements SecondaryAudioControl,  SecondaryAudioStreamChangedNativeEventListener,
    ListenerAdapter {

    /** Listenermanager for the NativeEvents.
     **/
    private ListenerManager nativeListenerManager = null;
    /** Listenermanager for the InternalEvents.
     */
    private ListenerManager internalListenerManager = null;
    /** synchronization object. */
    private final Object listenerLock = new Object();

    /**
     *
     * Default constructor for the SecondaryAudioControlImpl.
     *
     * @param player the Handler of the current media object.
     */
    public SecondaryAudioControlImpl(final Handler player) {
        super(player);

        // Shared native singleton. Unlike the primary control, this control is subscribed only
        // while it has internal listeners.
        nativeListenerManager =
            SecondaryAudioStreamChangedListenerManagerFactory.getInstance().getListenerManager();
        // Per-control manager for internal listeners, with this class as its adapter.
        internalListenerManager =
            new PlainListenerManager(this);
    }

    /**{@inheritDoc}. */
    public void selectStreamNumber(final int streamNumber) throws StreamNotAvailableException {
        // A false return is the only failure signal from native code. The rejected number is put
        // into the message.
        if (!nativeSetSecondaryAudioStream(streamNumber)) {
            throw new StreamNotAvailableException("The requested stream is "
                + "not available: " + streamNumber);
        }
    }

    /**{@inheritDoc}. */
    public int getCurrentStreamNumber() {
        // Read live from SIUtil, so it holds even when no change event was received.
        return SIUtil.getInstance().getCurrentSecondaryAudioStreamId();
    }

    /**{@inheritDoc}. */
    public void secondaryAudioStreamChanged(final SecondaryAudioStreamChangedNativeEvent e) {
        // Re-sourced to this control's Controller before internal listeners see it.
        SecondaryAudioStreamChangedInternalEvent ie =
            new SecondaryAudioStreamChangedInternalEvent(
                    this.getController(), e.getAudioStreamNumber());
        internalListenerManager.dispatchEvent(ie);
    }

    /**
     * Process an event to all the SecondaryAudioStreamChangedListeners.
     *
     * @param l the SecondaryAudioStreamChangedInternalListener.
     * @param e the SecondaryAudioStreamChangedInternalEvent
     */
    public void transmitEvent(final EventListener l, final EventObject e) {
        ((SecondaryAudioStreamChangedInternalListener) l)
            .secondaryAudioStreamChanged(
                    (SecondaryAudioStreamChangedInternalEvent) e);
    }

    /**
     * Adds a listener to the SecondaryAudioControl. The
     * SecondaryAudioControl will call the listener when the current stream
     * of the secondary audio streams has changed. The first listener
     * registers this control with the native listener manager.
     *
     * @param listener The listener to be added.
     */
    public void addInternalListener(
            final SecondaryAudioStreamChangedInternalListener listener) {
        // The lock makes the emptiness check and the add one step, so two concurrent first
        // listeners cannot both subscribe natively or both skip it.
        synchronized(listenerLock) {
            if (!internalListenerManager.hasListeners()) {
                // Only the change from zero to one internal listener subscribes this control
                // natively.
                nativeListenerManager.addListener(this);
            }
            internalListenerManager.addListener(listener);
        }
    }

    /**
     * Removes a listener from the SecondaryAudioControl.
     *
     * @param listener The listener to be removed.
     */
    public void removeInternalListener(
            final SecondaryAudioStreamChangedInternalListener listener) {
        synchronized(listenerLock) {
            // Removing first lets the last removal unsubscribe. Removing a listener when none
            // remain still calls removeListener on the native manager.
            internalListenerManager.removeListener(listener);
            if (!internalListenerManager.hasListeners()) {
                nativeListenerManager.removeListener(this);
            }
        }
    }

    /**
     * Nativemethod which is called to change the secondary audio stream.
     *
     * @param streamNumber The new streamnumber.
     * @return true if the streamchange went correct.
     */
    native boolean nativeSetSecondaryAudioStream(final int streamNumber);

    /**
     * Call this method to remove all used objects within this Object.
     */
    public void destroy() {
        // Uses the same lock as add and remove, so destroy cannot interleave with a subscription
        // change.
        synchronized(listenerLock) {
            // Unregisters unconditionally, which also covers the case where internal listeners
            // remain. Call destroy only once.
            nativeListenerManager.removeListener(this);
            nativeListenerManager = null;
            internalListenerManager.removeListeners();
            internalListenerManager = null;
        }
    }
}
