/*
 * Player's stand-in (host): not part of the platform. The player's drip-feed decoder: natives of
 * the drip-feed NativeHandler and of the drip-feed video controls.
 */
package bdjhost;

/**
 * Takes the MPEG-2 frames an application feeds (from native memory, see Sound) and learns the
 * picture size from their sequence header. 0 is success.
 */
public class Drip {

    private static String state = "released";
    private static int frames = 0;
    private static int width = 0;
    private static int height = 0;
    private static int aspect = 2;

    private static int state(String s) {
        synchronized (Drip.class) {
            state = s;
        }
        Host.out("drip-feed: " + s);
        return 0;
    }

    public static int nativeInit() {
        synchronized (Drip.class) {
            frames = 0;
        }
        return state("ready");
    }

    public static int nativePlay() {
        return state("playing");
    }

    public static int nativeStop() {
        return state("stopped");
    }

    public static int nativeRelease() {
        return state("released");
    }

    /** A frame: bytes at a native memory address. */
    public static int nativeFeed(long address, int length) {
        byte[] b = Sound.memory(address);
        if (b == null || length > b.length) {
            return -1;
        }
        String size = "";
        synchronized (Drip.class) {
            frames++;
            for (int i = 0; i + 7 < length; i++) {
                // sequence header 00 00 01 B3: 12 bits width, 12 bits height, 4 bits aspect ratio
                if (b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1 && (b[i + 3] & 0xff) == 0xb3) {
                    width = ((b[i + 4] & 0xff) << 4) | ((b[i + 5] & 0xff) >> 4);
                    height = ((b[i + 5] & 0x0f) << 8) | (b[i + 6] & 0xff);
                    aspect = (b[i + 7] & 0xf0) == 0x20 ? 1 : 2;
                    size = ", " + width + "x" + height;
                    break;
                }
            }
            Host.out("drip-feed: frame " + frames + ", " + length + " bytes" + size + " (" + state + ")");
        }
        return 0;
    }

    public static boolean nativeIsSecondaryVideoAvailable() {
        return Video.nativeIsSecondaryVideoPresent();
    }

    // DripFeedAWTVideoSizeControlImpl, DripFeedBackgroundVideoPresentationControlImpl

    public static synchronized int nativeGetDripFeedSourceSize(int[] wh) {
        if (width == 0) {
            return -1;
        }
        wh[0] = width;
        wh[1] = height;
        return 0;
    }

    /** 1 4:3, 2 16:9. */
    public static synchronized int nativeGetAspectRatio() {
        return aspect;
    }

    public static int nativeGetOutputResolution(int[] wh) {
        return Video.nativeGetOutputResolution(wh);
    }
}
