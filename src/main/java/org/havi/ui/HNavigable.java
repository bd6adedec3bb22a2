package org.havi.ui;

import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HFocusListener;

/**
 * A component that can take the focus; key codes map to the components that focus moves to.
 */
public interface HNavigable {

    public void setMove(int keyCode, HNavigable target);

    public HNavigable getMove(int keyCode);

    public void setFocusTraversal(HNavigable up, HNavigable down, HNavigable left, HNavigable right);

    public boolean isSelected();

    public void setGainFocusSound(HSound sound);

    public void setLoseFocusSound(HSound sound);

    public HSound getGainFocusSound();

    public HSound getLoseFocusSound();

    public void addHFocusListener(HFocusListener l);

    public void removeHFocusListener(HFocusListener l);

    public int[] getNavigationKeys();

    public void processHFocusEvent(HFocusEvent evt);
}
