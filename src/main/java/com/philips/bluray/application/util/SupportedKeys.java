/*
 * Holds the remote-control key codes treated as supported and answers whether a given code is
 * among them. isSupported scans the array that getSupportedKeys returns from start to end.
 */
package com.philips.bluray.application.util;

import org.bluray.ui.event.HRcEvent;

public class SupportedKeys {

    /**
     * Playback keys, the three enable/disable toggles, digits, arrows, Enter, popup menu and the
     * four colored keys. Order does not matter to isSupported.
     */
    private static int[] supportedKeys =
            {
                    HRcEvent.VK_PLAY,
                    HRcEvent.VK_STOP,
                    HRcEvent.VK_STILL_OFF,
                    HRcEvent.VK_TRACK_NEXT,
                    HRcEvent.VK_TRACK_PREV,
                    HRcEvent.VK_FAST_FWD,
                    HRcEvent.VK_REWIND,
                    HRcEvent.VK_PAUSE,
                    HRcEvent.VK_SECONDARY_VIDEO_ENABLE_DISABLE,
                    HRcEvent.VK_SECONDARY_AUDIO_ENABLE_DISABLE,
                    HRcEvent.VK_PG_TEXTST_ENABLE_DISABLE,
                    HRcEvent.VK_0, // digits 0..9
                    HRcEvent.VK_1,
                    HRcEvent.VK_2,
                    HRcEvent.VK_3,
                    HRcEvent.VK_4,
                    HRcEvent.VK_5,
                    HRcEvent.VK_6,
                    HRcEvent.VK_7,
                    HRcEvent.VK_8,
                    HRcEvent.VK_9,
                    HRcEvent.VK_LEFT, // left, up, right, down
                    HRcEvent.VK_UP,
                    HRcEvent.VK_RIGHT,
                    HRcEvent.VK_DOWN,
                    HRcEvent.VK_ENTER, // enter
                    HRcEvent.VK_POPUP_MENU,
                    HRcEvent.VK_COLORED_KEY_0, // colored keys
                    HRcEvent.VK_COLORED_KEY_1,
                    HRcEvent.VK_COLORED_KEY_2,
                    HRcEvent.VK_COLORED_KEY_3
    };

    /**
     * Returns the shared array itself, not a copy, so a caller writing into it changes what
     * isSupported reports for everyone.
     */
    public static int[] getSupportedKeys() {
        if (supportedKeys == null) {
            supportedKeys = nGetSupportedKeys();
        }

        return supportedKeys;
    }

    private final static native int[] nGetSupportedKeys();

    /**
     * False for any code not in the table, including negative or unknown values.
     */
    public static boolean isSupported(int keyCode) {

        boolean retVal = false;
        int[] keyCodes = getSupportedKeys();

        for (int i = 0; i < keyCodes.length; i++) {
            if (keyCodes[i] == keyCode) {
                retVal = true;
                break;
            }
        }

        return retVal;
    }
}
