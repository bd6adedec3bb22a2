package com.philips.bluray.system;

import java.util.Vector;

/**
 * This class provides access to GPRs, PSRs and the XLET preferences.
 */
public class RegisterAccess {

    /**
     * Created eagerly when the class is initialized, so getInstance never returns null.
     */
    private static RegisterAccess instance = new RegisterAccess();

    /**
     * A name's position in this vector is the index handed to the native preference calls, so
     * reordering or inserting entries changes which native slot each name reaches.
     */
    private static Vector preferences = new Vector();

    /**
     * Key for a PSR of the BDPlus shared application data
     */
    public static final int PSR_APPL_TO_BDPLUS_DATA = 103;

    /**
     * Key for a PSR of the BDPlus shared BDPlus data
     */
    public static final int PSR_BDPLUS_SHARED_DATA = 104;

    /**
     * Initialization
     */
    static {
        // The order here fixes the native indices: "User Name" is 0 and "Default Font Size" is 3.
        preferences.addElement("User Name");
        preferences.addElement("User Address");
        preferences.addElement("User @");
        preferences.addElement("Default Font Size");
    }

    /**
     * Hidden default constructor
     */
    private RegisterAccess() {
        // Empty
    }

    /**
     * Gets singleton
     * @return singleton
     */
    public static RegisterAccess getInstance() {
        return instance;
    }

    /**
     * Gets the value of a GPR
     * @param key key
     * @return value
     */
    public int getGPR(int key) {
        return nGetGPR(key);
    }

    /**
     * Sets the value of a GPR
     * @param key key
     * @param value value
     */
    public void setGPR(int key, int value) {
        nSetGPR(key, value);
    }

    /**
     * Gets the value of a PSR
     * @param key key
     * @return value
     */
    public int getPSR(int key) throws IllegalArgumentException {
        return nGetPSR(key);
    }

    /**
     * Sets the value of a PSR
     * @param key key
     * @param value value
     */
    public static void setPSR(int key, int value) throws IllegalArgumentException {
        nSetPSR(key, value);
    }

    /**
     * Sets the value of a preference
     * @param key key (one of the preference names above)
     * @param value value
     */
    public static void setPreference(String key, String value) {

        // Check for null
        if (key==null || value==null) {
            // Null is rejected before the lookup, so the native setter never receives a null
            // value.
            throw new IllegalArgumentException("null parameter");
        }

        // Is the key in the list?
        int idx = preferences.indexOf(key);
        // indexOf matches with equals, so names must match exactly, including case.
        if (idx > -1) {
            nSetPreference(idx, value);
        }
        else {
            throw new IllegalArgumentException("Preference "+key+" does not exist");
        }
    }

    /**
     * Gets the value of a preference
     * @param key key (one of the preference names above)
     * @return value
     */
    public static String getPreference(String key) {

        // Is the key in the list?
        int idx = preferences.indexOf(key);
        // There is no null check here; indexOf(null) finds no entry, so a null key throws
        // "Preference null does not exist".
        if (idx > -1) {
            return nGetPreference(idx);
        }
        else {
            throw new IllegalArgumentException("Preference "+key+" does not exist");
        }
    }

    /**
     * GPR and PSR keys and values reach native code unchanged; no range check is made on the Java
     * side.
     */
    private static native int nGetGPR(int key);
    private static native void nSetGPR(int key, int val);
    private static native int nGetPSR(int key);
    private static native void nSetPSR(int key, int val);
    private static native String nGetPreference(int index);
    private static native void nSetPreference(int index, String value);

}
