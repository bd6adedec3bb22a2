package org.dvb.net.rc;

/**
 * A return channel interface of the platform. The platform has one permanent IP interface;
 * its kind is not one of the listed types.
 */
public class RCInterface {
    public static final int TYPE_PSTN = 1;
    public static final int TYPE_ISDN = 2;
    public static final int TYPE_DECT = 3;
    public static final int TYPE_CATV = 4;
    public static final int TYPE_LMDS = 5;
    public static final int TYPE_MATV = 6;
    public static final int TYPE_RCS = 7;
    public static final int TYPE_UNKNOWN = 8;
    public static final int TYPE_OTHER = 9;

    protected RCInterface() {
    }

    /**
     * Returns the type of the interface, TYPE_OTHER.
     */
    public int getType() {
        return TYPE_OTHER;
    }

    /**
     * Returns the maximum data rate in kbit/s, or -1 when it is not known.
     */
    public int getDataRate() {
        return -1;
    }
}
