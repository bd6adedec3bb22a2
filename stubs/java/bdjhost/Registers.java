/*
 * Player's stand-in (host): not part of the platform. The player's registers (PSR, GPR) and user
 * preferences: natives of both RegisterAccess classes and org.bluray.bdplus.Status.
 */
package bdjhost;

/**
 * Registers and preferences kept in memory for the run. PSRs start at the values of a player set
 * to English, region A, BD profile 2.
 */
public class Registers {

    private static final int[] psr = new int[128];

    private static final int[] gpr = new int[4096];

    /** "User Name", "User Address", "User @", "Default Font Size". */
    private static final String[] preferences = {"", "", "", "26"};

    static {
        int[] initial = {
            1, 1,          // primary audio stream 1
            2, 1,          // subtitle stream 1, not shown
            3, 1,          // angle 1
            5, 1,          // chapter 1
            12, 0xff,      // user style
            13, 255,       // parental level: none
            14, 0x0101,    // secondary audio and video stream 1
            15, 0xffff,    // audio capabilities
            16, 0x656e67,  // audio language "eng"
            17, 0x656e67,  // subtitle language "eng"
            18, 0x656e67,  // menu language "eng"
            19, 0x7573,    // country "us"
            20, 1,         // region A
            29, 0x03,      // secondary video and BD-Live capable
            31, 0x30200,   // profile field 3 (BD profile 2), version 2.0
        };
        for (int i = 0; i < initial.length; i += 2) {
            psr[initial[i]] = initial[i + 1];
        }
    }

    /** Written by the player itself (current title, playlist, streams...): not printed. */
    static void player(int n, int value) {
        synchronized (psr) {
            psr[n] = value;
        }
    }

    /** Console "psr": the player (e.g. its BD+ system) changes a PSR and tells the platform. */
    static void change(int n, int value) {
        player(n, value);
        Host.out("PSR " + n + " changed to " + value);
        Events.post("misc_registerChange", new Object[] {new Integer(0), new Integer(n)});
    }

    static int psr(int n) {
        synchronized (psr) {
            return psr[n];
        }
    }

    // both RegisterAccess classes

    public static int nGetPSR(int n) {
        return psr(n);
    }

    public static void nSetPSR(int n, int value) {
        player(n, value);
        Host.out("PSR " + n + " = " + value + " (0x" + Integer.toHexString(value) + ")");
    }

    public static int nGetGPR(int n) {
        synchronized (gpr) {
            return gpr[n];
        }
    }

    public static void nSetGPR(int n, int value) {
        synchronized (gpr) {
            gpr[n] = value;
        }
        Host.out("GPR " + n + " = " + value);
    }

    public static String nGetPreference(int index) {
        synchronized (preferences) {
            return preferences[index];
        }
    }

    public static void nSetPreference(int index, String value) {
        synchronized (preferences) {
            preferences[index] = value;
        }
        Host.out("preference " + index + " = " + value.replace('\r', '|'));
    }

    // Status: PSR 102 carries BD+ data to the application.

    public static int nGet() {
        return psr(102);
    }
}
