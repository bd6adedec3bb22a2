/*
 * Player's stand-in (host): not part of the platform. The player's video: the playlist player
 * (natives of the mpeg NativeHandler, MediaNativeLayer, bd DataSource) and its controls (natives of
 * com.philips.bluray.media.controls and PlayerManagerFactory).
 */
package bdjhost;

import com.philips.bluray.media.protocol.bd.DataSource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bluray.media.InvalidAngleException;
import org.bluray.net.BDLocator;

/**
 * Plays the loaded playlist as a clock over its play items: media time (ms) advances at the rate
 * while playing, and the player posts state (0 idle, 1 stopped, 2 paused, 3 playing), rate and
 * position changes, play item and mark reached, registered media times and end of media.
 */
public class Video {

    private static Disc.PlayList playlist = null;
    private static int state = 0;
    private static float rate = 1;
    /** Media time (ms) at wall clock time 'since'. */
    private static long time = 0;
    private static long since = 0;
    private static int item = 0;
    /** Aspect ratio of the last playlist loaded (1 4:3, 2 16:9). */
    private static int aspect = 2;
    /** Aspect ratio of the video last presented: a change is reported when playback starts. */
    private static int shown = 2;
    private static Thread clock = null;
    /** Registered media time events: Integer id to Long ms (id 0 is the stop time). */
    private static final Map timeEvents = new HashMap();

    private static final float[] RATES = {-16, -8, -4, -2, 0, 0.5f, 1, 2, 4, 8, 16};

    private static final Object lock = Video.class;

    static boolean loaded() {
        synchronized (lock) {
            return playlist != null;
        }
    }

    static long now() {
        synchronized (lock) {
            long t = time;
            if (state == 3) {
                t += (long) ((System.currentTimeMillis() - since) * rate);
            }
            return Math.max(0, Math.min(t, playlist == null ? 0 : playlist.duration()));
        }
    }

    /** Fixes the media time to t and restarts the wall clock reference. */
    private static void rebase(long t) {
        time = t;
        since = System.currentTimeMillis();
    }

    private static void state(int s, String what) {
        state = s;
        Host.out("video: " + what + " playlist " + (playlist == null ? -1 : playlist.id) + " at " + now()
                + " ms, rate " + rate);
        Events.post("media_stateChange", new Object[] {new Integer(s)});
    }

    /** Player registers of the position: play item (PSR 7) and presentation time (PSR 8, 45 kHz). */
    private static void position(long t, boolean announce) {
        int i = playlist.itemAt(t);
        Disc.Item it = (Disc.Item) playlist.items.get(i);
        Registers.player(8, (int) ((it.in + t - playlist.start(i)) * 45));
        if (i != item) {
            item = i;
            Registers.player(7, i);
            if (announce) {
                Events.post("media_PlaybackPlayItemEvent", new Object[] {new Integer(i)});
            }
        }
    }

    /** Runs while playing: posts what the platform waits for between two ticks. */
    private static void tick(long last) {
        while (true) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (lock) {
                if (state != 3 || clock != Thread.currentThread()) {
                    return;
                }
                long t = now();
                long lo = Math.min(last, t);
                long hi = Math.max(last, t);
                for (int i = 0; i < playlist.marks.size(); i++) {
                    long m = ((int[]) playlist.marks.get(i))[1];
                    if (lo < m && m <= hi) {
                        Events.post("media_PlaybackMarkEvent", new Object[] {new Integer(i), new Integer(playlist.id)});
                    }
                }
                for (Iterator it = timeEvents.entrySet().iterator(); rate > 0 && it.hasNext();) {
                    Map.Entry e = (Map.Entry) it.next();
                    long m = ((Long) e.getValue()).longValue();
                    if (last < m && m <= t) {
                        Events.post("media_mediaTimeReachedEvent", new Object[] {e.getKey(), e.getValue()});
                    }
                }
                if (!playlist.items.isEmpty()) {
                    position(t, true);
                }
                if (rate > 0 && t >= playlist.duration()) {
                    rebase(t);
                    state = 1;
                    Host.out("video: end of playlist " + playlist.id);
                    Events.post("media_endOfMedia", new Object[0]);
                    return;
                }
                last = t;
            }
        }
    }

    /** Starts the clock thread; marks and times from the current position on are reported. */
    private static void run() {
        final long from = time - 1;
        clock = new Thread("host video clock") {
            public void run() {
                tick(from);
            }
        };
        clock.setDaemon(true);
        clock.start();
    }

    // mpeg NativeHandler: 0 is success.

    public static int nativeSetPlayList(int playListId) {
        synchronized (lock) {
            Disc.PlayList pl = Disc.playlist(playListId);
            if (pl == null || pl.items.isEmpty()) {
                Host.out("video: no playlist " + playListId + " on the disc");
                return -1;
            }
            aspect = pl.aspect;
            playlist = pl;
            rate = 1;
            rebase(0);
            item = -1;
            Registers.player(6, playListId);
            position(0, false);
            state(1, "loaded (" + pl.duration() + " ms)");
            return 0;
        }
    }

    public static int nativePlay() {
        synchronized (lock) {
            if (playlist == null) {
                return -1;
            }
            rebase(now());
            state(3, "play");
            if (shown != aspect) {
                shown = aspect;
                Events.post("media_aspectRatioChange", new Object[] {new Integer(VideoFormatControlImpl_nativeGetAspectRatio())});
            }
            run();
            return 0;
        }
    }

    public static int nativeStop() {
        synchronized (lock) {
            rebase(now());
            state(1, "stop");
            return 0;
        }
    }

    public static int nativeRelease() {
        synchronized (lock) {
            rebase(0);
            state(0, "release");
            playlist = null;
            return 0;
        }
    }

    public static int nativePause() {
        synchronized (lock) {
            rebase(now());
            state(2, "pause");
            return 0;
        }
    }

    public static int nativeUnpause() {
        synchronized (lock) {
            rebase(now());
            state(3, "resume");
            run();
            return 0;
        }
    }

    public static int nativeSetMediaTime(long ms) {
        synchronized (lock) {
            if (playlist == null) {
                return -1;
            }
            rebase(Math.max(0, Math.min(ms, playlist.duration())));
            position(time, true);
            Host.out("video: media time " + time + " ms");
            Events.post("media_positionChanged", new Object[] {new Long(time)});
            return 0;
        }
    }

    public static int nativeSetRate(float r) {
        synchronized (lock) {
            rebase(now());
            rate = nativeGetClosestRate(r);
            Host.out("video: rate " + rate);
            Events.post("media_rateChange", new Object[] {new Float(rate)});
            return 0;
        }
    }

    public static float nativeGetClosestRate(float r) {
        float best = RATES[0];
        for (int i = 1; i < RATES.length; i++) {
            if (Math.abs(RATES[i] - r) < Math.abs(best - r)) {
                best = RATES[i];
            }
        }
        return best;
    }

    /** Video format of the playlist (resolution code as BDJDeviceConfig's). */
    public static int nativeRetrieveSourceSize() {
        synchronized (lock) {
            return playlist == null ? 1 : playlist.resolution;
        }
    }

    /** 1 4:3, 2 16:9 (BDJDeviceConfig). */
    public static int nativeRetrieveAspectRatio() {
        synchronized (lock) {
            return aspect;
        }
    }

    public static void nativeProcessGraphicsResolution() {
        Host.out("video: source format " + nativeRetrieveSourceSize() + ", aspect " + nativeRetrieveAspectRatio()
                + ", graphics resolution " + Screen.graphics);
    }

    public static boolean nativeResetClipScale() {
        synchronized (lock) {
            clip = null;
            dest = null;
        }
        Host.out("video: clip and scale reset");
        return true;
    }

    public static boolean nativeGetKeepResolution() {
        return Screen.keep;
    }

    // MediaNativeLayer

    public static void nativeRegisterMediaTimeEvent(int id, long ms) {
        synchronized (lock) {
            timeEvents.put(new Integer(id), new Long(ms));
        }
    }

    /** Secondary video is shown: PiP display on (PSR 14 bit 31) and the stream is in the play item. */
    public static boolean nativeIsSecondaryVideoPresent() {
        int psr14 = Registers.psr(14);
        return (psr14 & 0x80000000) != 0 && stream(VIDEO, 1, (psr14 >> 8) & 0xff) != null;
    }

    // bd DataSource

    public static long nativeGetDuration(DataSource ds) throws Exception {
        Disc.PlayList pl = Disc.playlist(new BDLocator(ds.getLocator().toExternalForm()).getPlayListId());
        return pl == null ? -1 : pl.duration();
    }

    // PlayerManagerFactory

    public static int nativeGetSupportedNrOfInterActiveAudioChannels() {
        return Sound.CHANNELS;
    }

    public static int nativeGetSupportedNrOfInterActiveAudioStereoStreams() {
        return Sound.STEREO;
    }

    // Streams of the play item playing

    static final int VIDEO = 0;
    static final int AUDIO = 1;
    static final int SUBTITLE = 2;

    private static int kind(int coding) {
        if (coding == 0x02 || coding == 0x1b || coding == 0xea) {
            return VIDEO;
        }
        return coding >= 0x90 ? SUBTITLE : AUDIO;
    }

    /** Stream {number, coding, level} of that kind, level (0 primary, 1 secondary) and number, or null. */
    static int[] stream(int kind, int level, int number) {
        List s;
        synchronized (lock) {
            s = playlist == null ? null : Disc.streams(playlist.id, item);
        }
        for (int i = 0; s != null && i < s.size(); i += 2) {
            int[] a = (int[]) s.get(i);
            if (kind(a[1]) == kind && a[0] == number && (kind == SUBTITLE || a[2] == level)) {
                return a;
            }
        }
        return null;
    }

    // AngleControlImpl

    public static void nativeSelectAngle(int angle) throws InvalidAngleException {
        if (angle > nativeGetNumberOfAvailableAngles()) {
            throw new InvalidAngleException("the play item has " + nativeGetNumberOfAvailableAngles() + " angles");
        }
        Registers.player(3, angle);
        Host.out("video: angle " + angle);
        Events.post("media_angleChange", new Object[] {new Integer(angle)});
    }

    public static int nativeGetNumberOfAvailableAngles() {
        synchronized (lock) {
            return playlist == null ? 1 : ((Disc.Item) playlist.items.get(item)).angles;
        }
    }

    // Primary and secondary audio: PSR 1, PSR 14 bits 0-7

    public static boolean nativeSetPrimaryAudioStream(int n) {
        if (stream(AUDIO, 0, n) == null) {
            return false;
        }
        Registers.player(1, n);
        Host.out("video: primary audio stream " + n);
        Events.post("media_primaryAudioStreamChanged", new Object[] {new Integer(n)});
        return true;
    }

    public static boolean nativeSetSecondaryAudioStream(int n) {
        if (stream(AUDIO, 1, n) == null) {
            return false;
        }
        Registers.player(14, (Registers.psr(14) & ~0xff) | n);
        Host.out("video: secondary audio stream " + n);
        Events.post("media_secondaryAudioStreamChanged", new Object[] {new Integer(n)});
        return true;
    }

    // SubtitlingControlImpl: PSR 2 bits 0-11 stream, bit 31 shown; type 1 presentation graphics,
    // 2 text subtitle; -994 stream not available, -993 not a text subtitle, -990 no subtitle;
    // PSR 12 bits 0-7 the text subtitle's user style.

    public static int nativeSetSubtitlingStream(int n) {
        if (stream(SUBTITLE, 0, n) == null) {
            return -994;
        }
        Registers.player(2, (Registers.psr(2) & ~0xfff) | n);
        Host.out("video: subtitle stream " + n);
        Events.post("media_subtitleAvailable", new Object[] {Boolean.TRUE});
        return 0;
    }

    public static int nativeSetSubtitlingState(boolean on) {
        Registers.player(2, on ? Registers.psr(2) | 0x80000000 : Registers.psr(2) & 0x7fffffff);
        Host.out("video: subtitles " + (on ? "on" : "off"));
        return 0;
    }

    /** PiP subtitle mode: PSR 2 bit 30. */
    public static int nativeSetSubtitlingMode(boolean pip) {
        Registers.player(2, pip ? Registers.psr(2) | 0x40000000 : Registers.psr(2) & ~0x40000000);
        Host.out("video: subtitle mode " + (pip ? "PiP" : "normal"));
        return 0;
    }

    public static int nativeGetSubtitlingType() {
        int[] s = stream(SUBTITLE, 0, Registers.psr(2) & 0xfff);
        return s == null ? -990 : s[1] == 0x92 ? 2 : 1;
    }

    public static int nativeSetSubtitlingStyle(int style) {
        if (nativeGetSubtitlingType() != 2) {
            return -993;
        }
        Registers.player(12, (Registers.psr(12) & ~0xff) | (style & 0xff));
        Host.out("video: text subtitle style " + style);
        return 0;
    }

    /** Selects the first subtitle stream in the language of PSR 17. */
    public static int nativeSetDefaultSubtitlingLanguage() {
        List s;
        synchronized (lock) {
            s = playlist == null ? null : Disc.streams(playlist.id, item);
        }
        int psr17 = Registers.psr(17);
        String lang = new String(new char[] {(char) (psr17 >> 16), (char) ((psr17 >> 8) & 0xff), (char) (psr17 & 0xff)});
        for (int i = 0; s != null && i < s.size(); i += 2) {
            int[] a = (int[]) s.get(i);
            if (kind(a[1]) == SUBTITLE && lang.equals(s.get(i + 1))) {
                return nativeSetSubtitlingStream(a[0]);
            }
        }
        return -994;
    }

    // DVBMediaSelectControlImpl: stream types 0 V1, 1 V2, 2 A1, 3 A2, 4 P

    private static final boolean[] streamState = {true, false, true, false, false};

    public static int nativeSetStreamState(int type, boolean enable) {
        synchronized (streamState) {
            streamState[type] = enable;
        }
        Host.out("video: stream type " + type + (enable ? " enabled" : " disabled"));
        Events.post("media_mediaSelectEvent", new Object[] {new Integer(type), Boolean.valueOf(enable)});
        return 0;
    }

    public static boolean nativeGetStreamState(int type) {
        synchronized (streamState) {
            return streamState[type];
        }
    }

    // PiPControlImpl: PSR 14 bits 8-15 stream, bit 31 shown

    private static boolean pipFullScreen = false;
    private static int[] pipPosition = {960, 0, 960, 540};

    public static int nativeSetStream(int n) {
        if (stream(VIDEO, 1, n) == null) {
            return -994;
        }
        Registers.player(14, (Registers.psr(14) & ~0xff00) | (n << 8));
        Host.out("video: secondary video stream " + n);
        return 0;
    }

    public static void PiPControlImpl_nativeSetStreamState(boolean display) {
        Registers.player(14, display ? Registers.psr(14) | 0x80000000 : Registers.psr(14) & 0x7fffffff);
        Host.out("video: secondary video " + (display ? "shown" : "hidden"));
        Events.post("media_piPStatus", new Object[] {Boolean.valueOf(nativeIsSecondaryVideoPresent())});
    }

    public static boolean PiPControlImpl_nativeGetStreamState() {
        return (Registers.psr(14) & 0x80000000) != 0;
    }

    public static void nativeSetFullScreen(boolean full) {
        pipFullScreen = full;
        Host.out("video: secondary video " + (full ? "full screen" : "in its window"));
    }

    public static boolean nativeGetFullScreen() {
        return pipFullScreen;
    }

    public static boolean nativeGetIsSyncedDuringTrickPlay() {
        return false;
    }

    public static void nativeGetVideoPosition(int[] xywh) {
        System.arraycopy(pipPosition, 0, xywh, 0, 4);
    }

    // PanningControlImpl

    private static float panLR = 0;
    private static float panFR = 0;

    public static void nativeSetPanningPosition(float lr, float fr) {
        panLR = lr;
        panFR = fr;
        Host.out("video: panning " + lr + " " + fr);
        Events.post("media_panningChange", new Object[] {new Float(lr), new Float(fr)});
    }

    public static void nativeSetPanningLeftRight(float lr) {
        nativeSetPanningPosition(lr, panFR);
    }

    public static void nativeSetPanningFrontRear(float fr) {
        nativeSetPanningPosition(panLR, fr);
    }

    public static float nativeGetPanningLeftRight() {
        return panLR;
    }

    public static float nativeGetPanningFrontRear() {
        return panFR;
    }

    // GainControlAuxiliaryImpl, GainControlImpl: per stream type

    private static final float[] gain = new float[8];
    private static final boolean[] mute = new boolean[8];

    public static int nativeSetGainDB(int type, float dB) {
        gain[type] = dB;
        Host.out("video: gain of stream type " + type + " " + dB + " dB");
        Events.post("media_gainDBChange", new Object[] {new Integer(type), new Float(dB)});
        return 0;
    }

    public static float nativeGetGainDB(int type) {
        return gain[type];
    }

    public static int nativeSetMute(int type, boolean on) {
        mute[type] = on;
        Host.out("video: stream type " + type + (on ? " muted" : " not muted"));
        Events.post("media_muteChange", new Object[] {new Integer(type), Boolean.valueOf(on)});
        return 0;
    }

    public static boolean nativeGetMute(int type) {
        return mute[type];
    }

    /** The mixer's gain range in dB. */
    public static int nativeGetGainDBTreshold(float[] minMax) {
        minMax[0] = -60;
        minMax[1] = 0;
        return 0;
    }

    // AudioMetadataControlImpl

    private static boolean metadata = false;

    public static void nativeSetMetadata(boolean on) {
        metadata = on;
        Host.out("video: audio metadata " + (on ? "on" : "off"));
    }

    public static boolean nativeGetMetadata() {
        return metadata;
    }

    // UOMaskTableControlImpl: the disc masks no user operations.

    public static int nativeGetMaskedUOTable(boolean[] table) {
        return 0;
    }

    // PlaybackControlImpl: -991 no such mark, -989 no such play item.

    public static int nativeSkipToMark(int mark) {
        synchronized (lock) {
            if (playlist == null || mark >= playlist.marks.size()) {
                return -991;
            }
            return nativeSetMediaTime(((int[]) playlist.marks.get(mark))[1]);
        }
    }

    public static int nativeSkipToPlayItem(int i) {
        synchronized (lock) {
            if (playlist == null || i >= playlist.items.size()) {
                return -989;
            }
            return nativeSetMediaTime(playlist.start(i));
        }
    }

    public static boolean nativeSkipToNextMark(int type) {
        return skip(type, 1);
    }

    public static boolean nativeSkipToPreviousMark(int type) {
        return skip(type, -1);
    }

    private static boolean skip(int type, int direction) {
        synchronized (lock) {
            long t = now();
            int found = -1;
            for (int i = 0; playlist != null && i < playlist.marks.size(); i++) {
                int[] m = (int[]) playlist.marks.get(i);
                if (m[0] == type && (direction > 0 ? m[1] > t && found < 0 : m[1] < t)) {
                    found = i;
                }
            }
            return found >= 0 && nativeSkipToMark(found) == 0;
        }
    }

    // VideoFormatControlImpl (org.dvb.media.VideoFormatControl values)

    public static int VideoFormatControlImpl_nativeGetAspectRatio() {
        return nativeRetrieveAspectRatio() == 1 ? 2 : 3;
    }

    public static int nativeGetActiveFormatDefinition() {
        return -1;
    }

    public static int nativeGetDecoderFormatConversion() {
        return 0;
    }

    /** The TV connected to the player is 16:9. */
    public static int nativeGetDisplayAspectRatio() {
        return 3;
    }

    public static boolean nativeIsDecoderFormatConversionPlatformManaged() {
        return false;
    }

    public static int nativeGetOutputResolution(int[] wh) {
        java.awt.Dimension d = Screen.size(Screen.video);
        wh[0] = d.width;
        wh[1] = d.height;
        return 0;
    }

    // AWTVideoSizeControlImpl, BackgroundVideoPresentationControlImpl: clip and destination
    // rectangles {x, y, w, h}; null means the whole source or screen.

    private static int[] clip = null;
    private static int[] dest = null;

    public static int nativeGetSourceSize(int[] wh) {
        java.awt.Dimension d = Screen.size(nativeRetrieveSourceSize());
        wh[0] = d.width;
        wh[1] = d.height;
        return 0;
    }

    public static int nativeSetClipRectangle(int x, int y, int w, int h) {
        synchronized (lock) {
            clip = fitRectangle(x, y, w, h, true);
        }
        Host.out("video: clip " + Host.list(clip));
        return 0;
    }

    public static int nativeSetDestinationRectangle(int x, int y, int w, int h) {
        synchronized (lock) {
            dest = fitRectangle(x, y, w, h, false);
        }
        Host.out("video: destination " + Host.list(dest));
        return 0;
    }

    public static int nativeGetClipRectangle(int[] r) {
        int[] s = new int[2];
        nativeGetSourceSize(s);
        System.arraycopy(clip != null ? clip : new int[] {0, 0, s[0], s[1]}, 0, r, 0, 4);
        return 0;
    }

    public static int nativeGetDestinationRectangle(int[] r) {
        int[] s = new int[2];
        nativeGetOutputResolution(s);
        System.arraycopy(dest != null ? dest : new int[] {0, 0, s[0], s[1]}, 0, r, 0, 4);
        return 0;
    }

    public static int nativeCheckClipRectangle(int x, int y, int w, int h, int[] r) {
        System.arraycopy(fitRectangle(x, y, w, h, true), 0, r, 0, 4);
        return 0;
    }

    public static int nativeCheckDestinationRectangle(int x, int y, int w, int h, int[] r) {
        System.arraycopy(fitRectangle(x, y, w, h, false), 0, r, 0, 4);
        return 0;
    }

    /** The rectangle the player would use: kept inside the source (clip) or the screen (destination). */
    private static int[] fitRectangle(int x, int y, int w, int h, boolean source) {
        int[] s = new int[2];
        if (source) {
            nativeGetSourceSize(s);
        } else {
            nativeGetOutputResolution(s);
        }
        int cx = Math.max(0, Math.min(x, s[0]));
        int cy = Math.max(0, Math.min(y, s[1]));
        return new int[] {cx, cy, Math.max(0, Math.min(w, s[0] - cx)), Math.max(0, Math.min(h, s[1] - cy))};
    }

    public static boolean nativeSupportsClipping() {
        return true;
    }

    /** No arbitrary scaling: the scaler has fixed factors. */
    public static int nativeSupportsArbitraryHorizontalScaling(float[] minMax) {
        return 0;
    }

    public static int nativeSupportsArbitraryVerticalScaling(float[] minMax) {
        return 0;
    }

    private static final float[] FACTORS = {0.5f, 1};

    public static int nativeGetNrOfScalingFactors(int[] n) {
        n[0] = FACTORS.length;
        n[1] = FACTORS.length;
        return 0;
    }

    public static int nativeGetHorizontalScalingFactors(float[] f, int size, int[] n) {
        n[0] = Math.min(size, FACTORS.length);
        System.arraycopy(FACTORS, 0, f, 0, n[0]);
        return 0;
    }

    public static int nativeGetVerticalScalingFactors(float[] f, int size, int[] n) {
        return nativeGetHorizontalScalingFactors(f, size, n);
    }

    public static byte nativeGetPositioningCapability() {
        return 0;
    }

    /** The control reads a result other than 0 as success here. */
    public static int nativeSetPanAndScanMode() {
        Host.out("video: pan and scan");
        return 1;
    }

    public static int nativeSetPlatformManagedMode() {
        Host.out("video: platform managed format conversion");
        return 1;
    }

    /** BackgroundVideoPresentationControlImpl: 1 4:3, 2 16:9. */
    public static int nativeGetAspectRatio() {
        return nativeRetrieveAspectRatio();
    }
}
