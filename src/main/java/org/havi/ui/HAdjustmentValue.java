/*
 * Declares a navigable, oriented value changed in unit or block steps, with listeners and a sound
 * reporting its changes.
 */
package org.havi.ui;

import org.havi.ui.event.HAdjustmentEvent;
import org.havi.ui.event.HAdjustmentListener;

/**
 * A navigable value that can be adjusted while in adjust mode.
 */
public interface HAdjustmentValue extends HNavigable, HOrientable {

    public void setUnitIncrement(int increment);

    public int getUnitIncrement();

    public void setBlockIncrement(int increment);

    public int getBlockIncrement();

    public void addAdjustmentListener(HAdjustmentListener l);

    public void removeAdjustmentListener(HAdjustmentListener l);

    public void setAdjustmentSound(HSound sound);

    public HSound getAdjustmentSound();

    public boolean getAdjustMode();

    public void setAdjustMode(boolean adjust);

    /**
     * HComponent calls this with ADJUST_START_CHANGE or ADJUST_END_CHANGE on OK, and with step or
     * page events only while in adjust mode.
     */
    public void processHAdjustmentEvent(HAdjustmentEvent evt);
}
