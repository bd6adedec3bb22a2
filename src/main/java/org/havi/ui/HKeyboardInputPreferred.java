package org.havi.ui;

import org.havi.ui.event.HKeyEvent;
import org.havi.ui.event.HTextEvent;

/**
 * A component that takes text input while in edit mode. The INPUT constants are bits of
 * getType().
 */
public interface HKeyboardInputPreferred {

    public static final int INPUT_NUMERIC = 1;
    public static final int INPUT_ALPHA = 2;
    public static final int INPUT_ANY = 4;
    public static final int INPUT_CUSTOMIZED = 8;

    public boolean getEditMode();

    public void setEditMode(boolean edit);

    public int getType();

    public char[] getValidInput();

    public void processHTextEvent(HTextEvent evt);

    public void processHKeyEvent(HKeyEvent evt);
}
