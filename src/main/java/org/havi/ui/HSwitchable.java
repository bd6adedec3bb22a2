package org.havi.ui;

/**
 * An actionable component that keeps an on/off state.
 */
public interface HSwitchable extends HActionable {

    public boolean getSwitchableState();

    public void setSwitchableState(boolean state);

    public void setUnsetActionSound(HSound sound);

    public HSound getUnsetActionSound();
}
