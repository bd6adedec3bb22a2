/*
 * Player's stand-in (host): not part of the platform. The player's screen: video, graphics and
 * background planes (natives of BDJDeviceConfig, BDJDeviceManager, BDJBackground) and the
 * frame-accurate animations (natives of FAASystem and FAANativeWrapper).
 */
package bdjhost;

import com.philips.bluray.graphics.devices.BDJDeviceConfig;
import com.philips.bluray.ui.FAANativeWrapper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the plane configuration (resolution codes of BDJDeviceConfig) and tells the platform of
 * each change through BDJDeviceManager.processConfigurationChange, as the player does. Runs the
 * animations on a frame clock and posts "graphics_blitPerformed" when a drawn frame is shown.
 */
public class Screen {

    static int video = 1;
    static int graphics = 1;
    static int background = 1;
    static boolean interlaced = true;
    static boolean keep = false;
    static boolean still = true;
    static int aspect = BDJDeviceConfig.ASPECT_16_9;
    private static Color color = new Color(0, 0, 0, 0);

    static Dimension size(int code) {
        return BDJDeviceConfig.getDimension(code);
    }

    private static String config() {
        return "video " + size(video).width + "x" + size(video).height + ", graphics " + size(graphics).width + "x"
                + size(graphics).height + ", background " + size(background).width + "x" + size(background).height
                + (interlaced ? " interlaced" : " progressive") + (keep ? ", keep resolution" : "")
                + (still ? ", still image background" : "") + ", aspect " + (aspect == BDJDeviceConfig.ASPECT_4_3 ? "4:3" : "16:9");
    }

    /** Tells the platform (schema 1: set through HAVi, 3: by the video player) that the planes changed. */
    private static void changed(int schema) {
        Host.out("screen: " + config());
        Host.callStatic("com.philips.bluray.graphics.devices.BDJDeviceManager", "processConfigurationChange",
                new Class[] {Integer.TYPE}, new Object[] {new Integer(schema)});
    }

    // BDJDeviceConfig, BDJDeviceManager (and the animations')

    public static void initIDs() {
    }

    public static synchronized void nativeGetConfiguration(BDJDeviceConfig c) {
        c.videoResolution = video;
        c.graphicsResolution = graphics;
        c.backgroundResolution = background;
        c.interlacedDisplay = interlaced;
        c.keepResolution = keep;
        c.stillImage = still;
        c.aspectRatio = aspect;
    }

    public static synchronized boolean nativeSetConfiguration(BDJDeviceConfig c) {
        video = c.videoResolution;
        graphics = c.graphicsResolution;
        background = c.backgroundResolution;
        interlaced = c.interlacedDisplay;
        keep = c.keepResolution;
        still = c.stillImage;
        aspect = c.aspectRatio;
        Host.out("screen: " + config());
        return true;
    }

    /** Unless the resolution is kept, the other planes follow (HD video and background under 960x540 graphics). */
    public static boolean nativeSetGraphicsDevice(int resolution, boolean interlace) {
        synchronized (Screen.class) {
            graphics = resolution;
            interlaced = interlace;
            if (!keep) {
                video = resolution == 6 ? 1 : resolution;
                background = video;
            }
        }
        changed(1);
        return true;
    }

    public static boolean nativeSetVideoDevice(int resolution, boolean interlace, boolean keepResolution) {
        synchronized (Screen.class) {
            video = resolution;
            background = resolution;
            interlaced = interlace;
            keep = keepResolution;
            if (resolution != 1 || graphics != 6) {
                graphics = resolution;
            }
        }
        changed(1);
        return true;
    }

    public static boolean nativeSetBackgroundDevice(int resolution, boolean interlace, boolean stillImage) {
        synchronized (Screen.class) {
            background = resolution;
            interlaced = interlace;
            still = stillImage;
            if (!keep) {
                video = resolution;
                graphics = resolution;
            }
        }
        changed(1);
        return true;
    }

    /** The video player loaded a source of that resolution and aspect ratio (1 4:3, 2 16:9). */
    public static void processVideoChange(int resolution, int aspectRatio) {
        boolean change;
        synchronized (Screen.class) {
            change = aspect != aspectRatio || (!keep && video != resolution);
            aspect = aspectRatio;
            if (!keep) {
                video = resolution;
            }
        }
        if (change) {
            changed(3);
        }
    }

    // BDJBackground

    public static synchronized void nativeSetBackgroundColor(int r, int g, int b, int a) {
        color = new Color(r, g, b, a);
        Host.out("background colour " + r + " " + g + " " + b + " alpha " + a);
    }

    public static synchronized Color nativeGetBackgroundColor() {
        return color;
    }

    public static void nativeSetBackgroundImage(int length, byte[] data, float x, float y, float w, float h) {
        Host.out("background image: " + length + " bytes" + (length > 1 && (data[0] & 0xff) == 0xff
                && (data[1] & 0xff) == 0xd8 ? " (JPEG)" : "") + " at " + x + " " + y + " size " + w + " " + h);
    }

    // FAASystem, FAANativeWrapper: animations by context number.

    private static final Map animations = new HashMap();
    private static long lastContext = 0;
    private static float frameRate = 23.976f;
    private static Thread frameClock = null;
    /** The host's own thread group: the clock must not end with the xlet that started it. */
    private static ThreadGroup hostGroup = null;

    static class Animation {
        boolean sync;
        Image[] images;
        int[] repeat;
        int x, y, w, h, playMode;
        boolean locked;
        boolean running;
        int position;
        long frames;
        /** Frame period at which the last frame handed over is due. */
        long due;
        /** Frames handed over to be shown: {frame period, buffer index}. */
        List drawn = new ArrayList();
    }

    public static void nInit() {
        hostGroup = Thread.currentThread().getThreadGroup();
        Host.out("animations: ready");
    }

    public static void nDestroy() {
        synchronized (animations) {
            animations.clear();
        }
        Host.out("animations: stopped");
    }

    public static float nGetFrameRate() {
        return frameRate;
    }

    public static float nGetDefaultFrameRate() {
        return frameRate;
    }

    public static void nSetDefaultFrameRate(float rate) {
        frameRate = rate;
        Host.out("animations: frame rate " + rate);
    }

    private static long create(boolean sync, int count, Image[] images, int[] repeat, int x, int y, int w, int h,
            int playMode, boolean locked) {
        Animation a = new Animation();
        a.sync = sync;
        a.images = images;
        a.repeat = repeat;
        a.x = x;
        a.y = y;
        a.w = w;
        a.h = h;
        a.playMode = playMode;
        a.locked = locked;
        synchronized (animations) {
            animations.put(new Long(++lastContext), a);
            Host.out("animation " + lastContext + ": " + (sync ? "sync, " : "images, ") + count + " frames at " + x + " "
                    + y + " size " + w + "x" + h + (locked ? ", locked to video" : ""));
            return lastContext;
        }
    }

    public static long nCreateImageFrameAccurateAnimation(int count, Image[] images, int[] repeat, int x, int y,
            int w, int h, int scale, int playMode, boolean locked, boolean timer, long start, long stop) {
        return create(false, count, images, repeat, x, y, w, h, playMode, locked);
    }

    public static long nCreateSyncFrameAccurateAnimation(int count, Image[] images, int[] repeat, int x, int y,
            int w, int h, int scale, int playMode, boolean locked, boolean timer, long start, long stop) {
        return create(true, count, images, repeat, x, y, w, h, playMode, locked);
    }

    private static Animation get(long context) {
        synchronized (animations) {
            Animation a = (Animation) animations.get(new Long(context));
            if (a == null) {
                throw new IllegalArgumentException("no animation " + context);
            }
            return a;
        }
    }

    public static void nFaaDestroy(long context) {
        synchronized (animations) {
            animations.remove(new Long(context));
        }
        Host.out("animation " + context + ": destroyed");
    }

    public static void nStart(long context) {
        synchronized (animations) {
            get(context).running = true;
            if (frameClock == null) {
                frameClock = new Thread(hostGroup, "host animation clock") {
                    public void run() {
                        frames();
                    }
                };
                frameClock.setDaemon(true);
                frameClock.start();
            }
        }
        Host.out("animation " + context + ": started");
    }

    public static void nStop(long context) {
        synchronized (animations) {
            get(context).running = false;
        }
        Host.out("animation " + context + ": stopped");
    }

    public static boolean nIsAnimated(long context) {
        synchronized (animations) {
            return get(context).running;
        }
    }

    public static long nGetCompletedFrameCount(long context) {
        synchronized (animations) {
            return get(context).frames;
        }
    }

    public static long nGetCurrentFrameNumber(long context) {
        synchronized (animations) {
            Animation a = get(context);
            return a.locked ? (long) (Video.now() * frameRate / 1000) : a.frames;
        }
    }

    public static int nGetPosition(long context) {
        synchronized (animations) {
            return get(context).position;
        }
    }

    public static void nSetPosition(long context, int position) {
        synchronized (animations) {
            get(context).position = position;
        }
    }

    public static void nResetPlayMode(long context, int playMode) {
        synchronized (animations) {
            get(context).playMode = playMode;
        }
        Host.out("animation " + context + ": play mode " + playMode);
    }

    public static void nResetTimer(long context, boolean started, long start, long stop) {
        Host.out("animation " + context + ": timer " + (started ? start + " to " + stop + " (45 kHz)" : "off"));
    }

    public static void nSetLocation(long context, int x, int y) {
        synchronized (animations) {
            get(context).x = x;
            get(context).y = y;
        }
        Host.out("animation " + context + ": at " + x + " " + y);
    }

    public static void nSetSize(long context, int w, int h) {
        synchronized (animations) {
            get(context).w = w;
            get(context).h = h;
        }
        Host.out("animation " + context + ": size " + w + "x" + h);
    }

    public static void nGetImagePointers(long context, Image[] images) {
        synchronized (animations) {
            Image[] own = get(context).images;
            System.arraycopy(own, 0, images, 0, Math.min(own.length, images.length));
        }
    }

    /** Media time (ns) of the video the animation follows; false while no playlist is loaded. */
    public static boolean nGetMediaTime(long context, FAANativeWrapper.MediaTime mt) {
        mt.mediaTime = Video.now() * 1000000L;
        return Video.loaded();
    }

    /**
     * A frame drawn into a buffer, to be shown repeat frame periods after the frame before it
     * (SyncFrameAccurateAnimation passes the frame number, the buffer and that repeat count).
     */
    public static void nFinishDrawing(long context, long frame, int buffer, int repeat) {
        synchronized (animations) {
            Animation a = get(context);
            a.due += repeat;
            a.drawn.add(new int[] {(int) a.due, buffer});
            if (a.frames == 0 || frame % 100 == 0) {
                Host.out("animation " + context + ": frame " + frame + " handed over in buffer " + buffer);
            }
        }
    }

    public static void nPlayerStateChanged(int state) {
    }

    public static void nPlaybackRateChanged(float rate) {
    }

    /** The frame clock: each frame every running animation moves on and the frames due are shown. */
    private static void frames() {
        while (true) {
            try {
                Thread.sleep((long) (1000 / frameRate));
            } catch (InterruptedException e) {
                return;
            }
            synchronized (animations) {
                for (Iterator it = animations.entrySet().iterator(); it.hasNext();) {
                    Map.Entry e = (Map.Entry) it.next();
                    Animation a = (Animation) e.getValue();
                    if (!a.running) {
                        continue;
                    }
                    a.frames++;
                    if (!a.sync && a.images.length > 0) {
                        a.position = (a.position + 1) % a.images.length;
                    }
                    long now = a.locked ? (long) (Video.now() * frameRate / 1000) : a.frames;
                    for (Iterator d = a.drawn.iterator(); d.hasNext();) {
                        int[] f = (int[]) d.next();
                        if (f[0] <= now) {
                            d.remove();
                            Events.post("graphics_blitPerformed", new Object[] {e.getKey(), new Integer(f[1])});
                        }
                    }
                }
            }
        }
    }
}
