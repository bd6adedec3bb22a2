/*
 * A graphic button that stays switched on or off, and maps that flag onto the inherited
 * interaction state: on or off crossed with focused or not, keeping whatever disabled bit is
 * already set. setSwitchableState is the one place the flag changes, and switching on tells the
 * optional HToggleGroup to make this button current, which switches the other members off. Action
 * events flip the flag and fire the action sounds and listeners, while focus events record focus
 * in gotFocus and swap the actioned and actioned-focused forms. The button and its group point at
 * each other, and setToggleGroup keeps both sides in step.
 */
package org.havi.ui;

import com.philips.bluray.logger.Log;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import org.havi.ui.event.HActionEvent;
import org.havi.ui.event.HActionListener;
import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HFocusListener;

public class HToggleButton extends HGraphicButton implements HSwitchable {
    private static final String ENTNAME;
    /**
     * Shared by every instance; each constructor applies the value current at construction time,
     * so setDefaultLook only affects buttons built later.
     */
    private static HGraphicLook defaultLook;
    private HSound actionSound = null;
    private HSound unsetActionSound = null;
    private String actionCommand = null;
    /**
     * Read by getSwitchableState and changed only through setSwitchableState, which also updates
     * the interaction state to match.
     */
    private boolean state = false;
    private HToggleGroup group = null;
    /**
     * Set and cleared by processHFocusEvent and returned by isSelected; setSwitchableState uses it
     * to choose the focused or unfocused form of the new state.
     */
    private boolean gotFocus = false;
    /**
     * Chain of action listeners kept by this class and fired only when an action event switches
     * the button on or off.
     */
    private HActionListener actionListener = null;
    private HFocusListener focusListener = null;

    static {
        // The class name is the tag for log output.
        ENTNAME = HToggleButton.class.getName();
        defaultLook = new HGraphicLook();
    }

    public HToggleButton() {
        this(null, null, null, null, 0, 0, -1, -1, false, null);
    }

    public HToggleButton(Image normalImage, int x, int y, int width, int height) {
        this(normalImage, normalImage, normalImage, normalImage, x, y, width, height, false, null);
    }

    public HToggleButton(Image normalImage) {
        this(normalImage, normalImage, normalImage, normalImage, 0, 0, -1, -1, false, null);
    }

    public HToggleButton(Image normalImage, int x, int y, int width, int height, boolean state) {
        this(normalImage, normalImage, normalImage, normalImage, x, y, width, height, state, null);
    }

    public HToggleButton(Image normalImage, Image focusedImage, Image actionedImage, Image normalActionedImage, int x, int y, int width, int height, boolean state) {
        this(normalImage, focusedImage, actionedImage, normalActionedImage, x, y, width, height, state, null);
    }

    public HToggleButton(Image normalImage, Image focusedImage, Image actionedImage, Image normalActionedImage, boolean state) {
        this(normalImage, focusedImage, actionedImage, normalActionedImage, 0, 0, -1, -1, state, null);
    }

    public HToggleButton(Image normalImage, int x, int y, int width, int height, boolean state, HToggleGroup group) {
        this(normalImage, normalImage, normalImage, normalImage, x, y, width, height, state, group);
    }

    public HToggleButton(Image normalImage, boolean state, HToggleGroup group) {
        this(normalImage, normalImage, normalImage, normalImage, 0, 0, -1, -1, state, group);
    }

    public HToggleButton(Image normalImage, Image focusedImage, Image actionedImage, Image normalActionedImage, int x, int y, int width, int height, boolean state, HToggleGroup group) {
        // The superclass receives only the first three images; the fourth then goes into the three
        // actioned states below, ACTIONED_STATE included, so the last call decides the image for
        // that state.
        super(normalImage, focusedImage, actionedImage, x, y, width, height);
        setGraphicContent(normalActionedImage, DISABLED_ACTIONED_STATE);
        setGraphicContent(normalActionedImage, DISABLED_ACTIONED_FOCUSED_STATE);
        setGraphicContent(normalActionedImage, ACTIONED_STATE);
        // The group is joined before the state is applied: when the first member joins a
        // forced-selection group, HToggleGroup.add switches it on, and the check below keeps it on
        // even if false was passed.
        setToggleGroup(group);
        if (!state && getSwitchableState()) {
            state = true;
        }
        // Does nothing when the flag already matches; otherwise it sets the interaction state, and
        // when switching on inside a group it makes this button current and switches the others
        // off.
        setSwitchableState(state);
        try {
            // A rejected look is only logged, and the button is still constructed.
            setLook(defaultLook);
        } catch (HInvalidLookException e) {
            Log.debug(ENTNAME, "HToggleButton.HToggleButton(Image, int, int, int, int) caused an HInvalidLookException");
        }
    }

    public HToggleButton(Image normalImage, Image focusedImage, Image actionedImage, Image normalActionedImage, boolean state, HToggleGroup group) {
        this(normalImage, focusedImage, actionedImage, normalActionedImage, 0, 0, -1, -1, state, group);
    }

    /**
     * Setting the same group again does nothing. Otherwise the old group is left first, while
     * this.group still points at it, and the new group's add then registers the button, applies
     * the group's enabled flag and may switch the button on. Passing null only leaves the current
     * group.
     */
    public void setToggleGroup(HToggleGroup group) {
        if (this.group != group) {
            removeToggleGroup();
            this.group = group;
            if (this.group != null) {
                this.group.add(this);
            }
        }
    }

    public HToggleGroup getToggleGroup() {
        return this.group;
    }

    /**
     * The group's remove throws IllegalArgumentException for a button it does not hold. If this
     * button was current and the group forces selection, the group picks another member as current
     * before the reference here is cleared.
     */
    public void removeToggleGroup() {
        if (this.group != null) {
            this.group.remove(this);
            this.group = null;
        }
    }

    public static void setDefaultLook(HGraphicLook defaultLook) {
        HToggleButton.defaultLook = defaultLook;
    }

    public static HGraphicLook getDefaultLook() {
        return defaultLook;
    }

    public boolean getSwitchableState() {
        return this.state;
    }

    /**
     * Only a real change does anything, so repeated calls never reach the group again. The new
     * state comes from focus and the new flag, OR-ed with the current DISABLED_STATE_BIT so a
     * disabled button stays disabled: focused and on gives ACTIONED_FOCUSED_STATE, unfocused and
     * off gives NORMAL_STATE. Switching on calls group.setCurrent, which switches every other
     * member that is on off. Switching off leaves the group's current reference alone. No sounds
     * or listeners are triggered here.
     */
    public void setSwitchableState(boolean state) {
        if (this.state != state) {
            this.state = state;
            if (isSelected()) {
                if (state) {
                    setInteractionState(ACTIONED_FOCUSED_STATE | (getInteractionState() & DISABLED_STATE_BIT));
                    if (this.group != null) {
                        this.group.setCurrent(this);
                    }
                } else {
                    setInteractionState(FOCUSED_STATE | (getInteractionState() & DISABLED_STATE_BIT));
                }
            } else if (state) {
                setInteractionState(ACTIONED_STATE | (getInteractionState() & DISABLED_STATE_BIT));
                if (this.group != null) {
                    this.group.setCurrent(this);
                }
            } else {
                setInteractionState(NORMAL_STATE | (getInteractionState() & DISABLED_STATE_BIT));
            }
        }
    }

    /**
     * Played only when an action switches the button off, and processHActionEvent does that only
     * for a button outside any group.
     */
    public void setUnsetActionSound(HSound sound) {
        this.unsetActionSound = sound;
    }

    public HSound getUnsetActionSound() {
        return this.unsetActionSound;
    }

    public void setActionSound(HSound sound) {
        this.actionSound = sound;
    }

    public HSound getActionSound() {
        return this.actionSound;
    }

    /**
     * Reports the focus flag kept by processHFocusEvent, not the on/off state.
     */
    public boolean isSelected() {
        return this.gotFocus;
    }

    /**
     * 1004 and 1005 are the AWT focus-gained and focus-lost ids. Only the actioned states 130 and
     * 134 (and their focused forms 131 and 135) are moved here, and only those moves play sounds
     * and notify focusListener. The superclass always handles the event afterwards.
     */
    public void processHFocusEvent(HFocusEvent e) {
        switch (e.getID()) {
            case FocusEvent.FOCUS_GAINED:
                // Focus is recorded before the state switch, so isSelected already reports the new
                // focus to anything the following calls reach.
                this.gotFocus = true;
                switch (getInteractionState()) {
                    case ACTIONED_STATE:
                        setInteractionState(ACTIONED_FOCUSED_STATE);
                        processFocusGainedEvent(e);
                        break;
                    case DISABLED_ACTIONED_STATE:
                        setInteractionState(DISABLED_ACTIONED_FOCUSED_STATE);
                        processFocusGainedEvent(e);
                        break;
                }
                break;
            case FocusEvent.FOCUS_LOST:
                this.gotFocus = false;
                switch (getInteractionState()) {
                    case ACTIONED_FOCUSED_STATE:
                        setInteractionState(ACTIONED_STATE);
                        processFocusLostEvent(e);
                        break;
                    case DISABLED_ACTIONED_FOCUSED_STATE:
                        setInteractionState(DISABLED_ACTIONED_STATE);
                        processFocusLostEvent(e);
                        break;
                }
                break;
        }
        super.processHFocusEvent(e);
    }

    /**
     * Ignored while disabled, and ignored for the group's current member, so the current member
     * cannot switch itself off through its own action.
     */
    public void processHActionEvent(HActionEvent e) {
        if (isEnabled() && (this.group == null || this.group.getCurrent() != this)) {
            // An off button is switched on, which makes it current in its group; then its action
            // sound plays and listeners receive ACTION_PERFORMED.
            if (!this.state) {
                setSwitchableState(true);
                processHToggleButtonActionListeners();
            } else if (this.group == null) {
                setSwitchableState(false);
                processUnactionListeners();
            }
        }
    }

    public void addHActionListener(HActionListener listener) {
        // HEventMulticaster.add returns the chain to keep. The field starts null, so the dispatch
        // code checks for null before firing.
        this.actionListener = HEventMulticaster.add(this.actionListener, listener);
    }

    public void removeHActionListener(HActionListener listener) {
        this.actionListener = HEventMulticaster.remove(this.actionListener, listener);
    }

    public void addHFocusListener(HFocusListener listener) {
        // The listener is kept locally for the actioned-state focus changes and is also registered
        // with the superclass.
        this.focusListener = HEventMulticaster.add(this.focusListener, listener);
        super.addHFocusListener(listener);
    }

    /**
     * Removes the listener from both places, matching addHFocusListener.
     */
    public void removeHFocusListener(HFocusListener listener) {
        this.focusListener = HEventMulticaster.remove(this.focusListener, listener);
        super.removeHFocusListener(listener);
    }

    public void setActionCommand(String command) {
        this.actionCommand = command;
    }

    public String getActionCommand() {
        return this.actionCommand;
    }

    /**
     * Plays the gain-focus sound held by the superclass, if one is set, then notifies only the
     * locally kept focus listeners.
     */
    private void processFocusGainedEvent(HFocusEvent e) {
        HSound s = super.getGainFocusSound();
        if (s != null) {
            s.play();
        }
        if (this.focusListener != null) {
            this.focusListener.focusGained(e);
        }
    }

    private void processFocusLostEvent(HFocusEvent e) {
        HSound s = super.getLoseFocusSound();
        if (s != null) {
            s.play();
        }
        if (this.focusListener != null) {
            this.focusListener.focusLost(e);
        }
    }

    private void processHToggleButtonActionListeners() {
        if (this.actionSound != null) {
            this.actionSound.play();
        }
        if (this.actionListener != null) {
            // The event carries actionCommand, which stays null until setActionCommand is called.
            this.actionListener.actionPerformed(new HActionEvent(this, ActionEvent.ACTION_PERFORMED, this.actionCommand));
        }
    }

    /**
     * The event is identical to the one sent on switching on; the state is already false when
     * listeners run, so getSwitchableState tells the two apart.
     */
    private void processUnactionListeners() {
        playUnactionSound();
        if (this.actionListener != null) {
            this.actionListener.actionPerformed(new HActionEvent(this, ActionEvent.ACTION_PERFORMED, this.actionCommand));
        }
    }

    private void playUnactionSound() {
        if (this.unsetActionSound != null) {
            this.unsetActionSound.play();
        }
    }
}
