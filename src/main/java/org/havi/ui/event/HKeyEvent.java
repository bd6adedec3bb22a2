/*
 * Key event built on HRcEvent, with a constructor that derives the character from the key code and
 * a toString that lists the event's fields.
 */
package org.havi.ui.event;

import java.awt.Component;
import java.awt.event.KeyEvent;

@SuppressWarnings("serial")
public class HKeyEvent extends HRcEvent {

    public HKeyEvent(final Component component, final int id, final long when, final int modifiers,
            final int keyCode, final char keyChar) {
        super(component, id, when, modifiers, keyCode, keyChar);
    }

    public HKeyEvent(final Component component, final int id, final long when, final int modifiers,
            final int keyCode) {
        super(component, id, when, modifiers, keyCode, KeyEvent.CHAR_UNDEFINED);
        // Codes 0 to 127 are reused as the character, so keyCode 65 gives 'A'; other codes keep
        // CHAR_UNDEFINED.
        if (keyCode >= 0 && keyCode <= 127) {
            super.setKeyChar((char) keyCode);
        }
    }

    @Override
    public String toString() {
        return getClass().getName() + "[source=" + this.source + ", id=" + this.getID() + ", when=" + this.getWhen()
                + ", modifiers=" + this.getModifiers() + ", keyCode=" + this.getKeyCode() + ", keyChar="
                + this.getKeyChar() + "]";
    }
}
