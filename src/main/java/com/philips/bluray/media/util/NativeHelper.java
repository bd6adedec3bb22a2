package com.philips.bluray.media.util;

/**
 * Helpers for values that come from the native player (PCE).
 */
public class NativeHelper {

    private NativeHelper() {
    }

    /**
     * Names a PCE player state: 0 NONE (idle), 1 STOP, 2 PAUSED, 3 PLAY, 4 CLOSED (error).
     */
    public static String getPlayerStateName(int state) {
        switch (state) {
        case 0:
            return "NONE";
        case 1:
            return "STOP";
        case 2:
            return "PAUSED";
        case 3:
            return "PLAY";
        case 4:
            return "CLOSED";
        default:
            return "UNKNOWN(" + state + ")";
        }
    }
}
