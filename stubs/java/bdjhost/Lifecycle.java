/*
 * Player's stand-in (host): not part of the platform. Lifecycle side of the player: natives of
 * BDJManager, Log and the security helpers, and the lifecycle commands of the console.
 */
package bdjhost;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Sends lifecycle commands as native event "misc_jpiCommand" and prints what the platform reports.
 */
public class Lifecycle {

    private static final String[] LEVELS = {"FATAL", "90", "ERROR", "80", "WARNING", "70", "INFO", "60", "DEBUG", "50"};

    /** Log lines below this level (bdjhost.log.level, a number or a name, default INFO) are not printed. */
    private static final int logLevel = level(System.getProperty("bdjhost.log.level", "INFO"));

    /** A stop, destroy or eject command was sent and the platform has not yet reported state 0. */
    private static boolean stopPending = false;

    private static int title = -1;

    /** A BD-J title the platform asked for and has not yet started (-1: none). */
    private static int pendingTitle = -1;

    /** Command 5 was sent: the player asks nothing more of the platform. */
    private static boolean destroying = false;

    /** Console and host decisions: lifecycle command (codes of LifecycleCommand) to the platform. */
    static void command(int command, int titleNumber, int bdjo, boolean restart) {
        synchronized (Lifecycle.class) {
            destroying |= command == 5;
            if (command == 1 || command == 5 || command == 6) {
                stopPending = true;
            } else if (command == 2 || command == 3 || command == 7) {
                stopPending = false;
            }
        }
        if (command == 7) {
            Disc.load();
        }
        Host.out("command " + command + " title " + titleNumber + " bdjo " + bdjo + (restart ? " restart" : ""));
        if (!Events.post("misc_jpiCommand", new Object[] {new Integer(command), new Integer(titleNumber),
                Boolean.valueOf(restart), new Integer(bdjo)})) {
            Host.out("event misc_jpiCommand is not enabled");
        }
    }

    // BDJManager

    /**
     * A title change the platform asked for stays pending until the title runs (state 3); if the
     * platform settles (state 0) before, as when it stops BD-J itself, the player starts it then:
     * it stops BD-J once more (1), which drops what a refused title change (3) may have left in the
     * applications database, then starts the title (2).
     */
    public static void nativeLifecycleStateChange(int state, int titleNumber) {
        int start = -1;
        synchronized (Lifecycle.class) {
            if (state == 0) {
                stopPending = false;
                start = destroying ? -1 : pendingTitle;
            }
            if (state == 0 || (state == 3 && titleNumber == pendingTitle)) {
                pendingTitle = -1;
            }
            title = titleNumber;
        }
        Registers.player(4, titleNumber);
        Host.out("lifecycle state " + state + " title " + titleNumber);
        if (start >= 0) {
            command(1, titleNumber, 0, false);
            command(2, start, Disc.bdjo(start), false);
        }
    }

    public static boolean nativeIsStopRequestPending() {
        synchronized (Lifecycle.class) {
            return stopPending;
        }
    }

    /** The player changes the title: a BD-J title by command 3, any other by stopping BD-J (command 1). */
    public static void nativeRequestTitleChange(int titleNumber, boolean menuCall) {
        Host.out("title change requested: title " + titleNumber + (menuCall ? " (menu call)" : ""));
        int bdjo = Disc.bdjo(titleNumber);
        if (destroying()) {
            return;
        } else if (bdjo >= 0) {
            synchronized (Lifecycle.class) {
                pendingTitle = titleNumber;
            }
            command(3, titleNumber, bdjo, false);
        } else {
            command(1, titleNumber, 0, false);
        }
    }

    public static void nativeRequestStopTitle(boolean mayBlock) {
        Host.out("title stop requested" + (mayBlock ? " (may block)" : ""));
        int t;
        synchronized (Lifecycle.class) {
            t = title;
        }
        if (!destroying()) {
            command(1, t, 0, false);
        }
    }

    private static synchronized boolean destroying() {
        return destroying;
    }

    public static int nCache(String[] files) {
        return Disc.cache(files);
    }

    public static void nativeSetInterestKeys(int[] keys) {
        Host.out("interest keys: " + Host.list(keys));
    }

    public static void nativeSetUserOperations(boolean disableMenu, boolean disableTitleSearch) {
        Host.out("user operations: menu call " + (disableMenu ? "disabled" : "enabled")
                + ", title search " + (disableTitleSearch ? "disabled" : "enabled"));
    }

    public static int nativeGetNrOfSupportedInterActiveAudioChannels() {
        return Sound.CHANNELS;
    }

    /** The platform is down: the player ends the program once the command thread has finished. */
    public static void nativeBDJManagerDestroyed() {
        Host.out("platform destroyed");
        final Thread commandThread = Thread.currentThread();
        Thread t = new Thread("host exit") {
            public void run() {
                try {
                    commandThread.join(5000);
                } catch (InterruptedException e) {
                    // exit anyway
                }
                AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run() {
                        System.exit(0);
                        return null;
                    }
                });
            }
        };
        t.setDaemon(true);
        t.start();
    }

    // Log

    public static void nPrint(String entity, int level, String message) {
        if (level >= logLevel) {
            String name = String.valueOf(level);
            for (int i = 0; i < LEVELS.length; i += 2) {
                if (LEVELS[i + 1].equals(name)) {
                    name = LEVELS[i];
                }
            }
            Host.print("log " + name + " " + entity + ": " + message);
        }
    }

    private static int level(String s) {
        for (int i = 0; i < LEVELS.length; i += 2) {
            if (LEVELS[i].equalsIgnoreCase(s)) {
                return Integer.parseInt(LEVELS[i + 1]);
            }
        }
        return Integer.parseInt(s);
    }

    // AppInfo, RootDigestMapper

    public static void initIDs() {
    }

    /** A root digest as it names the storage folders: lower-case hex. */
    public static String nEncodeRootDigestAsString(byte[] digest) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            b.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
        }
        return b.toString();
    }
}
