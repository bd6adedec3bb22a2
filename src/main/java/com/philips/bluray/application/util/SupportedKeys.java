package com.philips.bluray.application.util;

public class SupportedKeys {

    /**
     * Fixed table of accepted key codes. getSupportedKeys asks the native lookup only when this
     * field is null.
     */
    private static int[] supportedKeys =
            {
                    415,
                    413,
                    462,
                    425,
                    424,
                    417,
                    412,
                    19,
                    464,
                    463,
                    465,
                    48, // digits 0..9
                    49,
                    50,
                    51,
                    52,
                    53,
                    54,
                    55,
                    56,
                    57,
                    37, // left, up, right, down
                    38,
                    39,
                    40,
                    10, // enter
                    461,
                    403, // colored keys
                    404,
                    405,
                    406
    };

    /**
     * Returns the shared array itself, so a caller that modifies it changes the table for every
     * caller.
     */
    public static int[] getSupportedKeys() {
        if (supportedKeys == null) {
            supportedKeys = nGetSupportedKeys();
        }

        return supportedKeys;
    }

    private final static native int[] nGetSupportedKeys();

    /**
     * Linear scan; any code not in the table gives false.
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
