/*
 * Constants for the application profile number and the BD-J version, given as major, minor and
 * micro parts.
 */
package com.philips.bluray.application.util;

public interface AppProfile {
    /* the application profile */
    public static final int APPPROFILE = 1;

    /*
     * BDJ version information
     */
    public static final short VERSIONMAJOR = 1;
    public static final short VERSIONMINOR = 0;
    public static final short VERSIONMICRO = 0;
}
