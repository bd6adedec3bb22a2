package org.bluray.ui.event;

import java.awt.Component;

/**
 * Adds the keys of the disc player's remote control. HRcCapabilities names keys after the int
 * fields of this class.
 */
public class HRcEvent extends org.havi.ui.event.HRcEvent {

    public static final int VK_POPUP_MENU = 461;
    public static final int VK_SECONDARY_VIDEO_ENABLE_DISABLE = 464;
    public static final int VK_SECONDARY_AUDIO_ENABLE_DISABLE = 463;
    public static final int VK_PG_TEXTST_ENABLE_DISABLE = 465;
    public static final int VK_STILL_OFF = 462;

    public HRcEvent(Component source, int id, long when, int modifiers, int keyCode, char keyChar) {
        super(source, id, when, modifiers, keyCode, keyChar);
    }
}
