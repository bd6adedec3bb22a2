package org.havi.ui;

import org.havi.ui.event.HItemEvent;
import org.havi.ui.event.HItemListener;

/**
 * A navigable list of selectable items; while in selection mode the current item can move.
 */
public interface HItemValue extends HNavigable, HOrientable {

    public void addItemListener(HItemListener l);

    public void removeItemListener(HItemListener l);

    public void setSelectionSound(HSound sound);

    public HSound getSelectionSound();

    public boolean getSelectionMode();

    public void setSelectionMode(boolean mode);

    public void processHItemEvent(HItemEvent evt);
}
