/*
 * Keeps a set of toggle buttons with at most one recorded as current, and switches the others off
 * whenever a member becomes current. Buttons join and leave through their own setToggleGroup and
 * removeToggleGroup, which call the protected add and remove, so the member array and each
 * button's group reference change together. A forced-selection flag switches on the first button
 * to join, picks a new current when the current one leaves, and switches on the first member when
 * the flag is set. The enabled flag is pushed to present and future members.
 */
package org.havi.ui;

public class HToggleGroup {
    /**
     * Never null; every add and remove copies it into a new array one longer or shorter.
     */
    private HToggleButton[] buttonList;
    private HToggleButton current;
    private boolean enabled;
    private boolean forcedSelection;

    public HToggleGroup() {
        this.current = null;
        this.enabled = true;
        this.forcedSelection = false;
        this.buttonList = new HToggleButton[0];
    }

    /**
     * Null is ignored. When the first member joins a forced-selection group it is switched on; its
     * group field already points here, so setSwitchableState calls setCurrent, which finds nothing
     * because the button is not yet in the array, and the check after the append makes it current
     * instead.
     */
    protected void add(HToggleButton button) {
        if (button != null) {
            button.setEnabled(this.enabled);
            if (this.buttonList.length == 0 && this.forcedSelection) {
                button.setSwitchableState(true);
            }
            HToggleButton[] b = new HToggleButton[(this.buttonList.length + 1)];
            System.arraycopy(this.buttonList, 0, b, 0, this.buttonList.length);
            b[b.length - 1] = button;
            this.buttonList = b;
            if (getCurrent() == null && button.getSwitchableState()) {
                setCurrent(button);
            }
        }
    }

    public HToggleButton getCurrent() {
        return this.current;
    }

    public boolean getForcedSelection() {
        return this.forcedSelection;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Throws IllegalArgumentException when the button is not a member. Removing the current member
     * of a forced-selection group hands current to the first member, or to the second if the first
     * is the one leaving; setCurrent runs while the removed button is still in the array, so that
     * button is switched off too.
     */
    protected void remove(HToggleButton button) {
        int removeIndex = -1;
        for (int i = 0; i < this.buttonList.length; i++) {
            if (this.buttonList[i] == button) {
                removeIndex = i;
                break;
            }
        }
        if (removeIndex != -1) {
            if (this.current == button && this.forcedSelection) {
                if (this.buttonList.length > 1) {
                    if (button == this.buttonList[0]) {
                        setCurrent(this.buttonList[1]);
                    } else {
                        setCurrent(this.buttonList[0]);
                    }
                } else {
                    this.current = null;
                }
            } else if (this.current == button) {
                this.current = null;
            }
            // Example: removing B from [A, B, C] copies A, then copies C into index 1, giving [A,
            // C]; removing the last member leaves an empty array.
            if (this.buttonList.length > 1) {
                HToggleButton[] b = new HToggleButton[(this.buttonList.length - 1)];
                System.arraycopy(this.buttonList, 0, b, 0, removeIndex);
                System.arraycopy(this.buttonList, removeIndex + 1, b, removeIndex, (this.buttonList.length - removeIndex) - 1);
                this.buttonList = b;
                return;
            }
            this.buttonList = new HToggleButton[0];
            return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Null and non-members are ignored. The chosen button's own state is left as it is, so callers
     * switch it on first. Each other member that is on is switched off, and since switching off
     * never calls back into the group, this does not recurse.
     */
    public void setCurrent(HToggleButton newcurrent) {
        int index = -1;
        for (int i = 0; i < this.buttonList.length; i++) {
            if (this.buttonList[i] == newcurrent) {
                index = i;
                break;
            }
        }
        if (newcurrent != null && index != -1) {
            for (int j = 0; j < this.buttonList.length; j++) {
                if (newcurrent == this.buttonList[j]) {
                    this.current = newcurrent;
                } else if (this.buttonList[j].getSwitchableState()) {
                    this.buttonList[j].setSwitchableState(false);
                }
            }
        }
    }

    public void setEnabled(boolean enabled) {
        // Buttons that join later receive the flag from add.
        this.enabled = enabled;
        for (int i = 0; i < this.buttonList.length; i++) {
            this.buttonList[i].setEnabled(enabled);
        }
    }

    /**
     * Returns at the first member found on. If none is on and selection is forced, member 0 is switched on, which makes it
     * current through its group reference. An empty group is left as is.
     */
    public void setForcedSelection(boolean forcedSelection) {
        boolean anySelected = false;
        // The flag is stored before the scan, so it holds even when the method returns early.
        this.forcedSelection = forcedSelection;
        if (this.buttonList.length > 0) {
            int i = 0;
            while (i < this.buttonList.length) {
                anySelected = this.buttonList[i].getSwitchableState();
                if (!anySelected) {
                    i++;
                } else {
                    return;
                }
            }
            if (!anySelected && forcedSelection) {
                this.buttonList[0].setSwitchableState(true);
            }
        }
    }
}
