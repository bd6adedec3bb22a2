/*
 * Maps the bluray.sd.default system property to a standard-definition resolution code.
 */
package com.philips.bluray.ui;

import java.security.AccessController;
import java.security.PrivilegedAction;

public class DeviceConfigrationsHelper {
    public static int getDeviceConfigurationsSDResolution() {
        // resolution codes: 4 = 720x576, 5 = 720x480
        int res = 4;

        // The property is read inside doPrivileged, so the permission check stops at this class
        // rather than covering every caller. When the property is unset, it defaults to
        // SD_720_576.
        String sd_resolution = (String) AccessController
                .doPrivileged(new PrivilegedAction() {
                    public Object run() {
                        return System.getProperty("bluray.sd.default",
                                "SD_720_576");
                    }
                });
        // Any value other than the two known names keeps the default code 4.
        if ("SD_720_480".equals(sd_resolution)) {
            res = 5;

        } else if ("SD_720_576".equals(sd_resolution)) {
            res = 4;
        }

        return res;
    }
}
