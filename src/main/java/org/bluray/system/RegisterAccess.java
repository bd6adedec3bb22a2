package org.bluray.system;

/**
 *
 * System register-related functionality.
 *
 */
public class RegisterAccess {
    private static RegisterAccess instance = new RegisterAccess();
    /**
     * GPR reads and writes go through this delegate, while PSR reads use the native method below.
     */
    private static com.philips.bluray.system.RegisterAccess registeraccess = com.philips.bluray.system.RegisterAccess.getInstance();

    /**
     * PSR1 Primary Audio Stream Number
     */
    public static final int PSR_AUDIO_STN = 1;

    /**
     * PSR2 Primary PG and Text Subtitle Stream Number
     */
    public static final int PSR_PG_TXTST_STN = 2;

    /**
     * PSR3 Angle Number
     */
    public static final int PSR_ANGLE_NR = 3;

    /**
     * PSR4 Title Number
     */
    public static final int PSR_TITLE_NR = 4;

    /**
     * PSR5 Chapter Number
     */
    public static final int PSR_CHAPTER_NR = 5;

    /**
     * PSR6 Playlist ID
     */
    public static final int PSR_PLAYLIST_ID = 6;

    /**
     * PSR7 Play Item ID
     */
    public static final int PSR_PLAYITEM_ID = 7;

    /**
     * PSR8 Presentation Time
     */
    public static final int PSR_PRES_TIME = 8;

    /**
     * PSR12 User Style Number
     */
    public static final int PSR_USER_STYLE_NR = 12;

    /**
     * PSR13 Parental Level
     */
    public static final int PSR_PARENTAL_LVL = 13;

    /**
     * PSR14 Secondary Audio and Video Stream Number
     */
    public static final int PSR_SECONDARY_AUDIO_STN = 14;

    /**
     * PSR15 Player Configurable Audio
     */
    public static final int PSR_PLAYER_CONFIG_AUDIO = 15;

    /**
     * PSR16 Language Code for Audio
     */
    public static final int PSR_LANG_CODE_AUDIO = 16;

    /**
     * PSR17 Language Code for PG and Text Subtitle
     */
    public static final int PSR_LANG_CODE_PG_TXTST = 17;

    /**
     * PSR18 Menu Description Language Code
     */
    public static final int PSR_MENU_DESCR_LANG_CODE = 18;

    /**
     * PSR19 Country Code
     */
    public static final int PSR_COUNTRY_CODE = 19;

    /**
     * PSR20 region Code for Playback
     */
    public static final int PSR_REGION_PLAYBACK_CODE = 20;

    /**
     * PSR29 Video Capability
     */
    public static final int PSR_VIDEO_CAPABILITY = 29;

    /**
     * PSR30 Text Subtitle Capability
     */
    public static final int PSR_PLAYER_CAP_TXTST = 30;

    /**
     * PSR31 Player Profile and Version
     */
    public static final int PSR_PLAYER_PROFILE = 31;

    private RegisterAccess() {
    }

    /**
     * Get the singleton of this class
     */
    public static RegisterAccess getInstance() {
        return instance;
    }

    /**
     * Get the value of the BD-J general purpose register.
     * 
     * The register number must be 0...4095. If it is other than that,
     * IllegalArgumentException is thrown.
     * 
     * @param gpr
     *          The general purpose register number.
     * 
     * @throws java.lang.IllegalArgumentException
     *           When the GPR is not supported.
     * 
     */
    public int getGPR(int gpr) throws IllegalArgumentException {
        // Valid register numbers are 0 to 4095 inclusive, so 4095 is accepted and both -1 and 4096
        // throw.
        if (0 <= gpr && 4096 > gpr) {
            return registeraccess.getGPR(gpr);
        }
        throw new IllegalArgumentException("This GPR (value " + gpr + ") is not supported.");
    }

    /**
     * Set the value of the BD-J general purpose register.
     * 
     * @param gpr
     *          The general purpose register number.
     * @param value
     *          Value to be set in GPR.
     * 
     * @throws java.lang.IllegalArgumentException
     *           When the GPR is not supported.
     */
    public void setGPR(int gpr, int value) throws IllegalArgumentException {
        // This uses the same 0 to 4095 bound as getGPR. The value itself is passed on unchecked.
        if (0 <= gpr && 4096 > gpr) {
            registeraccess.setGPR(gpr, value);
            return;
        }
        throw new IllegalArgumentException("This GPR (value " + gpr + ") is not supported.");
    }

    /**
     * Get the value of the BD-J Player Status Register.
     * 
     * PSR number is 1...8, 12...20, 29...31, 36...40, 42...44, 48...61. Otherwise,
     * IllegalArgumentException is thrown.
     * 
     * @param psr
     *          The identifier of the Player Status Register.
     * 
     * @throws java.lang.IllegalArgumentException
     *           When the PSR is not supported.
     */
    public int getPSR(int psr) throws IllegalArgumentException {
        if (supportedPSR(psr)) {
            return nGetPSR(psr);
        }
        throw new IllegalArgumentException("This PSR (value " + psr + ") is not supported");
    }

    /**
     * Accepts 1 to 8, 12 to 20, 29 to 31, 36 to 40, 42 to 44 and 48 to 61. For example, 9, 21, 35,
     * 41, 45 and 62 are rejected. Numbers not named by the PSR_ constants above can still be read.
     */
    private boolean supportedPSR(int psr) {
        return 1 <= psr && (psr <= 8 || psr >= 12) && // 1..8, 12...
                (psr <= 20 || psr >= 29) && // 1..20, 29...
                (psr <= 31 || psr >= 36) && // 1..31, 36...
                psr != 41 && (psr <= 44 || psr >= 48) && // 1...44, 48...
                psr <= 61; // 1...61
    }

    /**
     * This is called only after supportedPSR has accepted the index.
     */
    private static native int nGetPSR(int index);
}
