package org.havi.ui;

import com.philips.bluray.logger.Log;

import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HFocusListener;
import org.havi.ui.event.HRcEvent;

/**
 * This class holds one HVisible's focus state, key-to-target navigation map, focus sounds and
 * focus listeners.
 */
class FocusManager implements HNavigable {

    private final String ENTNAME = getClass().getName();
    
    /** The visible owning this manager */
    private HVisible visible;

    /** Whether the owning component currently has the focus */
    private boolean hasFocus = false;

    /** Sounds used on changing focus state */
    private HSound gainFocusSound = null;
    private HSound loseFocusSound = null;

    /** HFocusListener used for managing focus listeners */
    private HFocusListener focusListener = null;

    /**
     * These are parallel arrays: keyCodes[i] maps to targets[i], and both have the same length.
     * Both stay null until the first setMove().
     */
    private int[] keyCodes = null;
    private HNavigable[] targets = null;

    /**
     * This lock serialises setMove(), so two concurrent additions cannot lose one another's key.
     */
    private final Object keyLock = new Object();

    /**
     * Constructor:
     * 
     * @param visible
     */
    FocusManager(HVisible visible) {
        this.visible = visible;
    }

    /**
     * Retrieves the list of navigation key codes defined in {@link #setMove}.
     * 
     * @return An array of key codes for the appropriate keys which this class
     *         will respond to, or <code>null</code> if none were set.
     */
    public int[] getNavigationKeys() {
        // The live array is returned, not a copy.
        return keyCodes;
    }

    /**
     * Receives an HFocusEvent
     * 
     * @param hfe
     *            Object describing the HFocusEvent
     */
    public void processHFocusEvent(HFocusEvent hfe) {

        // Sort the ID accordingly
        switch (hfe.getID()) {

            // Focus gained
        case HFocusEvent.FOCUS_GAINED:

            Log.debug(ENTNAME, "processHFocusEvent: received state = FocusEvent.FOCUS_GAINED on widget: " + this.visible.getClass());
            // hasFocus follows the event even when the interaction state below is left unchanged.
            hasFocus = true;
            processFocusGained(hfe);
            break;

            //Focus lost
        case HFocusEvent.FOCUS_LOST:

            Log.debug(ENTNAME,"processHFocusEvent: received state = FocusEvent.FOCUS_LOST on widget: " + this.visible.getClass());
            hasFocus = false;
            processFocusLost(hfe);
            break;

            //Focus transfer request
        case HFocusEvent.FOCUS_TRANSFER: {

            // This is handled as the transfer request that the log line names. hasFocus is not
            // changed, and the target comes from the mapping for the event's transfer id.
            Log.debug(ENTNAME,"processHFocusEvent: received state = HFocusEvent.FOCUS_TRANSFER on widget: " + this.visible.getClass());
            HNavigable hn = getMove(hfe.getTransferId());
            // Only HComponent targets can be asked for focus. Any other HNavigable, or no mapping,
            // does nothing.
            if (hn != null && hn instanceof HComponent) {
                ((HComponent) hn).requestFocus();
            }

            break;
        }
        default:
            Log.debug(ENTNAME,"processHFocusEvent: UKNOWN Focus state = [" + hfe.getID() + "]on widget: " + this.visible.getClass());
            break;
        }
    }

    private void processFocusGained(HFocusEvent hfe) {

        // Only NORMAL and DISABLED states gain focus. Any other state is left as it is, and no
        // sound plays and no listener is told.
        switch (visible.getInteractionState()) {
        case (HState.NORMAL_STATE):
            Log.debug(ENTNAME,"processFocusGained: HState.NORMAL_STATE => HState.FOCUSED_STATE on widget: " + this.visible.getClass());
            visible.setInteractionState(HState.FOCUSED_STATE);
            processFocusGainedEvent(hfe);
            break;
        case (HState.DISABLED_STATE):
            Log.debug(ENTNAME,"processFocusGained: HState.DISABLED_STATE => HState.DISABLED_FOCUSED_STATE on widget: " + this.visible.getClass());
            visible.setInteractionState(HState.DISABLED_FOCUSED_STATE);
            processFocusGainedEvent(hfe);
            break;
        default:
            Log.debug(ENTNAME,"processFocusGained: UNKNOWN current state = [" + visible.getInteractionState() + "] on widget: "+ this.visible.getClass());
            break;
        }
    }

    private void processFocusLost(HFocusEvent hfe) {

        // Only the two focused states lose focus. Any other state is left as it is, and no sound
        // plays and no listener is told.
        switch (visible.getInteractionState()) {
        case (HState.FOCUSED_STATE):
            Log.debug(ENTNAME,"processHFocusEvent: HState.FOCUSED_STATE => HState.NORMAL_STATE on widget: " + this.visible.getClass());
            visible.setInteractionState(HState.NORMAL_STATE);
            processFocusLostEvent(hfe);
            break;
        case (HState.DISABLED_FOCUSED_STATE):
            Log.debug(ENTNAME,"processHFocusEvent: HState.DISABLED_FOCUSED_STATE => HState.DISABLED_STATE on widget: " + this.visible.getClass());
            visible.setInteractionState(HState.DISABLED_STATE);
            processFocusLostEvent(hfe);
            break;
        default:
            Log.debug(ENTNAME,"processHFocusEvent: UKNOWN current state = " + visible.getInteractionState() + "]on widget: " + this.visible.getClass());
            break;
        }
    }

    // -------------------- appMove methods

    /**
     * Assigns the HNavigable object to respond to the specified key code,
     * replacing any object previously assigned to that key code.
     * 
     * @param keyCode
     *            The key code.
     * @param navigable
     *            The HNavigable object.
     */
    public void setMove(int keyCode, HNavigable navigable) {
        synchronized (keyLock) {
            if (keyCodes == null) {
                keyCodes = new int[0];
                targets = new HNavigable[0];
            }
            // An existing key has its target replaced in place. A null target is stored too, so
            // getMove() returns null while the key stays listed in getNavigationKeys().
            boolean notExists = true;
            for (int i = 0; i < keyCodes.length; i++) {
                if (keyCodes[i] == keyCode) {
                    notExists = false;
                    targets[i] = navigable;
                    break;
                }
            }
            if (notExists) {
                // A new key is appended by building larger arrays and swapping them in, so the
                // existing arrays are never resized in place.
                int sz = keyCodes.length;
                int[] kCodes = new int[sz + 1];
                HNavigable[] navigables = new HNavigable[sz + 1];

                System.arraycopy(keyCodes, 0, kCodes, 0, sz);
                System.arraycopy(targets, 0, navigables, 0, sz);

                kCodes[sz] = keyCode;
                navigables[sz] = navigable;
                keyCodes = kCodes;
                targets = navigables;
            }
        }
    }

    /**
     * Returns the <code>HNavigable</code> object to respond to the specified
     * key code.
     * 
     * @param keyCode
     *            The key code.
     * @return The <code>HNavigable</code> object assigned to receive the
     *         specified key code, or <code>null</code> if none is assigned.
     */
    public HNavigable getMove(int keyCode) {
        // Nothing is found before the first setMove(). With unique keys the first match is the
        // only one.
        synchronized (keyLock) {
            if (keyCodes != null) {
                for (int i = 0; i < keyCodes.length; i++) {
                    if (keyCodes[i] == keyCode)
                        return targets[i];
                }
            }
        }
        return null;

    }

    /**
     * Convenience method to set the <code>HNavigable</code> objects for the
     * standard directional keys (UP, DOWN, LEFT, RIGHT). This method has the
     * same semantics as four calls to {@link #setMove} for the up, down, left,
     * and right key codes.
     * 
     * @param upComp
     *            The <code>HNavigable</code> object to receive UP key
     *            notifications, or <code>null</code>.
     * @param downComp
     *            The <code>HNavigable</code> object to receive DOWN key
     *            notifications, or <code>null</code>.
     * @param leftComp
     *            The <code>HNavigable</code> object to receive LEFT key
     *            notifications, or <code>null</code>.
     * @param rightComp
     *            The <code>HNavigable</code> object to receive RIGHT key
     *            notifications, or <code>null</code>.
     */
    public void setFocusTraversal(HNavigable upComp, HNavigable downComp, HNavigable leftComp, HNavigable rightComp) {

        // On a first call the keys are appended in the order up, down, left, right. Null arguments
        // still register their keys.
        setMove(HRcEvent.VK_UP, upComp);
        setMove(HRcEvent.VK_DOWN, downComp);
        setMove(HRcEvent.VK_LEFT, leftComp);
        setMove(HRcEvent.VK_RIGHT, rightComp);

    }

    /**
     * Test to see if this component has the focus.
     * 
     * @return <CODE>true</CODE> if this compoent has the focus.
     */
    public boolean isSelected() {
        return hasFocus;
    }

    /**
     * Sets the sound to be played when this component gains focus. Setting this
     * value to <code>null</code> will result in no sound being played when
     * the component gains focus.
     * 
     * @param sound
     *            sound to play on receiving focus, or null.
     * @see org.havi.ui.HSound
     */
    public void setGainFocusSound(HSound sound) {
        gainFocusSound = sound;
    }

    /**
     * Sets the sound to be played when this component loses focus. Setting this
     * value to <code>null</code> will result in no sound being played when
     * the component loses focus.
     * 
     * @param sound
     *            sound to play on losing focus, or null.
     * @see org.havi.ui.HSound
     */
    public void setLoseFocusSound(HSound sound) {
        loseFocusSound = sound;
    }

    /**
     * Retrieves the sound to be played when this component gains focus.
     * 
     * @return The sound to be played upon receiving the focus or
     *         <CODE>null</CODE> if this property is not defined.
     */
    public HSound getGainFocusSound() {
        return gainFocusSound;
    }

    /**
     * Retrieves the sound to be played when this component loses focus.
     * 
     * @return The sound to be played upon losing the focus or <CODE>null</CODE>
     *         if this property is not defined.
     */
    public HSound getLoseFocusSound() {
        return loseFocusSound;
    }

    /**
     * Adds a HFocusListener to an HVisible object.
     * 
     * @param hfl
     *            The <CODE>HFocusListener</CODE> to register.
     */
    public void addHFocusListener(HFocusListener hfl) {
        // focusListener is null while no listener is registered, which is why callers check it before
        // notifying.
        focusListener = HEventMulticaster.add(focusListener, hfl);
    }

    /**
     * Removes an HFocusListener from an HVisible object.
     * 
     * @param hfl
     *            The <CODE>HFocusListener</CODE> to remove.
     */
    public void removeHFocusListener(HFocusListener hfl) {
        focusListener = HEventMulticaster.remove(focusListener, hfl);
    }

    /**
     * Method to process HFocusEvent received when a HVisible gains focus.
     * <p>
     * This method implementation calls {@link HSound#play} on the associated
     * sound (if defined) and notifies the focus listeners.
     * 
     * @param evt
     *            the HFocusEvent of kind {FocusEvent.FOCUS_GAINED}
     */
    private void processFocusGainedEvent(HFocusEvent evt) {
        Log.debug(ENTNAME, "processFocusGainedEvent called");
        // The sound is played before the listeners are notified.
        if (gainFocusSound != null)
            gainFocusSound.play();
        if (focusListener != null)
            focusListener.focusGained(evt);
    }

    /**
     * Method to process HFocusEvent received when a HVisible loses focus.
     * <p>
     * This method implementation calls {@link HSound#play} on the associated
     * sound (if defined) and notifies the focus listeners.
     * 
     * @param evt
     *            the HFocusEvent of kind {FocusEvent.FOCUS_LOST}
     */
    private void processFocusLostEvent(HFocusEvent evt) {
        Log.debug(ENTNAME, "processFocusLostEvent called");
        if (loseFocusSound != null)
            loseFocusSound.play();
        if (focusListener != null)
            focusListener.focusLost(evt);
    }

}
