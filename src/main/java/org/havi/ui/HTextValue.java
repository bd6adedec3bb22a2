/*
 * Joins focus navigation with keyboard text entry and adds ways to register key and text listeners
 * on top of both.
 */
package org.havi.ui;

import org.havi.ui.event.HKeyListener;
import org.havi.ui.event.HTextListener;

/**
 * A navigable text entry.
 */
public interface HTextValue extends HNavigable, HKeyboardInputPreferred {

    public void addHKeyListener(HKeyListener l);

    public void removeHKeyListener(HKeyListener l);

    public void addHTextListener(HTextListener l);

    public void removeHTextListener(HTextListener l);
}
