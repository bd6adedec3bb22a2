package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.ti.SIUtil;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.util.EventListener;
import java.util.EventObject;

import org.bluray.media.PrimaryAudioControl;
import org.bluray.media.StreamNotAvailableException;

/**
 * The implementation for the PrimaryAudioControl interface.
 */
public class PrimaryAudioControlImpl extends AudioControlImpl implements
    PrimaryAudioControl,  PrimaryAudioStreamChangedNativeEventListener,
    ListenerAdapter {

    /** Listenermanager for the NativeEvents.
     **/
    private ListenerManager nativePrimaryAudioListenerManager = null;
    /** Listenermanager for the PrimaryAudioStreamChangedInternalEvents.
     */
    private ListenerManager internalListenerManager = null;

    /**
     *
     * Default constructor for the PrimaryAudioControlImpl.
     *
     * @param player the Handler of the current media object.
     */
    public PrimaryAudioControlImpl(final Handler player) {
        super(player);

        // The native manager is a singleton shared by every PrimaryAudioControlImpl. This control
        // receives native events only after addPrimaryAudioListener.
        nativePrimaryAudioListenerManager =
            PrimaryAudioStreamChangedListenerManagerFactory.getInstance()
                .getListenerManager();
        // Per-control manager for internal listeners. This class is its own adapter, so
        // transmitEvent decides how events reach them.
        internalListenerManager =
            new PlainListenerManager(this);
    }

    /**
     * Selects the stream associated with a stream number for the primary audio
     * streams of the MediaObject.
     *
     * @param streamNumber the streamnumber which has to be selected.
     *
     * @throws StreamNotAvailableException: thrown when the native layer
     *                      refuses to select the streamNumber.
     */
    public void selectStreamNumber(final int streamNumber)
        throws StreamNotAvailableException {
        // A false return is the only failure signal from native code. The rejected number is put
        // into the message.
        if (!nativeSetPrimaryAudioStream(streamNumber)) {
            throw new StreamNotAvailableException("The requested stream is "
                + "not available: " + streamNumber);
        }
    }

    /**
     * Gets the current audio stream number.
     *
     * @return the current streamnumber of the primary audio stream.
     */
    public int getCurrentStreamNumber() {
        // Read live from SIUtil instead of cached, so the value holds even when no change event
        // was received.
        return SIUtil.getInstance().getCurrentPrimaryAudioStreamId();
    }

    /**
     * {@inheritDoc}
     */
    public void primaryAudioStreamChanged(
        final PrimaryAudioStreamChangedNativeEvent e) {
        // Re-issues the native event with this control's Controller as source, so internal
        // listeners see a per-player event.
        PrimaryAudioStreamChangedInternalEvent ie =
            new PrimaryAudioStreamChangedInternalEvent(
                    this.getController(), e.getAudioStreamNumber());
        // Call only before destroy, which clears this field.
        internalListenerManager.dispatchEvent(ie);
    }

    /**
     * Process an event to all the PrimaryAudioStreamChangedListeners.
     *
     * @param l the PrimaryAudioStreamChangedInternalListener.
     * @param e the PrimaryAudioStreamChangedInternalEvent
     */
    public void transmitEvent(final EventListener l, final EventObject e) {
        ((PrimaryAudioStreamChangedInternalListener) l)
            .primaryAudioStreamChanged(
                    (PrimaryAudioStreamChangedInternalEvent) e);
    }

    /**
     * Registers this PrimaryAudioControl with the native listener manager,
     * so it is notified when the current stream of the primary audio
     * streams has changed.
     */
    protected void addPrimaryAudioListener() {
        // Nothing in the constructor subscribes this control, so registration happens only here.
        nativePrimaryAudioListenerManager.addListener(this);
    }

    /**
     * Removes this PrimaryAudioControl from the native listener manager.
     */
    protected void removePrimaryAudioListener() {
        nativePrimaryAudioListenerManager.removeListener(this);
    }

    /**
     * Adds a listener to the PrimaryAudioControl. The
     * PrimaryAudioControl will call the listener when the current stream
     * of the primary audio streams has changed.
     *
     * @param listener The listener to be added.
     */
    public void addInternalPrimaryAudioListener(
            final PrimaryAudioStreamChangedInternalListener listener) {
        // The field is null after destroy, so adds and removes are then ignored without error.
        if (internalListenerManager != null) {
            internalListenerManager.addListener(listener);
        }
    }

    /**
     * Removes a listener from the PrimaryAudioControl.
     *
     * @param listener The listener to be removed.
     */
    public void removeInternalPrimaryAudioListener(
            final PrimaryAudioStreamChangedInternalListener listener) {
        if (internalListenerManager != null) {
            internalListenerManager.removeListener(listener);
        }
    }

    /**
     * Nativemethod which is called to change the primary audio stream.
     *
     * @param streamNumber The new streamnumber.
     * @return true if the streamchange went correct.
     */
    native boolean nativeSetPrimaryAudioStream(final int streamNumber);

    /**
     * Call this method to remove all used objects within this Object.
     *
     */
    public void destroy() {
        // Unregister from the shared singleton before dropping the reference, or it keeps this
        // control reachable and keeps forwarding events to it.
        nativePrimaryAudioListenerManager.removeListener(this);
        nativePrimaryAudioListenerManager = null;
        // Clears all internal listeners. Call destroy only once, since both fields are null
        // afterwards.
        internalListenerManager.removeListeners();
        internalListenerManager = null;
    }
}
