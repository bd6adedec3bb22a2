package org.havi.ui;

import org.havi.ui.event.HActionEvent;
import org.havi.ui.event.HActionListener;

/**
 * A navigable component that can be actioned, e.g. with the OK key.
 */
public interface HActionable extends HNavigable {

    public void addHActionListener(HActionListener l);

    public void removeHActionListener(HActionListener l);

    public void setActionCommand(String command);

    public String getActionCommand();

    public void setActionSound(HSound sound);

    public HSound getActionSound();

    public void processHActionEvent(HActionEvent evt);
}
