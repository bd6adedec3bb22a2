/*
 * Player's stand-in (host): not part of the platform. The player's interactive sound: native
 * memory (NativeCopier), the PCM players (natives of the audio.pcm NativeHandler) and their gain
 * and panning controls.
 */
package bdjhost;

import com.philips.bluray.media.content.audio.pcm.SoundBDMVParser;
import com.philips.bluray.media.content.audio.pcm.SoundClipInfo;
import com.philips.bluray.media.content.audio.pcm.SoundDataStream;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Native memory is a table of byte arrays by address. A PCM player plays its clip as a clock over
 * the clip's duration and posts the state (1 stopped, 2 paused, 3 playing, 0 released), rate and
 * position changes and the end of media, each with its player id.
 */
public class Sound {

    /** The mixer's interactive audio channels and stereo streams. */
    static final int CHANNELS = 4;
    static final int STEREO = 2;

    private static final Map memory = new HashMap();   // Long address -> byte[]
    private static long lastAddress = 0;

    static synchronized byte[] memory(long address) {
        return (byte[]) memory.get(new Long(address));
    }

    // NativeCopier

    public static synchronized long nAllocate(int type, int size) {
        lastAddress += 0x10000;
        memory.put(new Long(lastAddress), new byte[size]);
        return lastAddress;
    }

    public static synchronized int nFree(long address) {
        return memory.remove(new Long(address)) == null ? -1 : 0;
    }

    public static void nCopyToNative(byte[] src, int srcIndex, int count, long address, int destIndex) {
        System.arraycopy(src, srcIndex, memory(address), destIndex, count);
    }

    /** Copies sound id of the disc's BDMV/AUXDATA/sound.bdmv into native memory. */
    public static SoundClipInfo nAllocateAndCopy(int id) throws IOException {
        File f = new File(System.getProperty("bluray.vfs.root"), "BDMV" + File.separator + "AUXDATA" + File.separator + "sound.bdmv");
        SoundDataStream sds = new SoundDataStream(f.getPath());
        if (id < 0 || id >= sds.getSoundIndex().getNrOfSounds()) {
            throw new IOException("no sound " + id + " in " + f);
        }
        SoundBDMVParser.Sound s = sds.getSoundIndex().getSound(id);
        long address = nAllocate(0, s.getLength());
        nCopyToNative(sds.getBytes(), s.getStartAddress(), s.getLength(), address, 0);
        return new SoundClipInfo(address, s.getLength(), s.isStereo(), s.getSamplingFrequency(), s.getBitsPerSample());
    }

    public static void initIDs() {
    }

    // PCM players

    static class Clip {
        int id;
        long length;
        long duration;
        boolean stereo;
        int state = 1;
        float rate = 1;
        long time = 0;
        long since = 0;
        float gain = 0;
        boolean mute = false;
        float leftRight = 0;
        float frontRear = 0;

        long now() {
            long t = time + (state == 3 ? (long) ((System.currentTimeMillis() - since) * rate) : 0);
            return Math.max(0, Math.min(t, duration));
        }
    }

    private static final Map clips = new HashMap();   // Integer id -> Clip
    private static int lastId = 0;

    private static Clip clip(int id) {
        synchronized (clips) {
            return (Clip) clips.get(new Integer(id));
        }
    }

    private static void post(String event, Object value, Clip c) {
        Events.post(event, value == null ? new Object[] {new Integer(c.id)} : new Object[] {value, new Integer(c.id)});
    }

    private static int state(int id, int state, String what) {
        Clip c = clip(id);
        if (c == null) {
            return -1;
        }
        synchronized (c) {
            c.time = c.now();
            c.since = System.currentTimeMillis();
            c.state = state;
        }
        Host.out("sound " + id + ": " + what + " at " + c.time + " ms of " + c.duration);
        post("media_interactiveAudioStateChange", new Integer(state), c);
        if (state == 3) {
            play(c);
        }
        return 0;
    }

    /** Runs until the clip ends, is paused or stops. */
    private static void play(final Clip c) {
        Thread t = new Thread("host sound " + c.id) {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                    synchronized (c) {
                        if (c.state != 3) {
                            return;
                        }
                        if (c.now() >= c.duration && c.rate > 0) {
                            c.time = c.duration;
                            c.state = 1;
                            Host.out("sound " + c.id + ": end");
                            post("media_interactiveAudioEndOfMedia", null, c);
                            return;
                        }
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /** An empty or unplayable clip is refused with a negative id. */
    public static int nativeSetSource(long address, long length, boolean stereo, int freq, int bits) {
        if (length <= 0 || freq <= 0 || bits < 8) {
            Host.out("sound: refused " + length + " bytes, " + freq + " Hz " + bits + " bit");
            return -1;
        }
        Clip c = new Clip();
        c.length = length;
        c.stereo = stereo;
        c.duration = length * 1000 / ((long) freq * (bits / 8) * (stereo ? 2 : 1));
        synchronized (clips) {
            c.id = ++lastId;
            clips.put(new Integer(c.id), c);
        }
        Host.out("sound " + c.id + ": " + length + " bytes at 0x" + Long.toHexString(address) + ", " + freq + " Hz "
                + bits + " bit " + (stereo ? "stereo" : "mono") + ", " + c.duration + " ms");
        post("media_interactiveAudioStateChange", new Integer(1), c);
        return c.id;
    }

    public static int nativePlay(int id) {
        return state(id, 3, "play");
    }

    public static int nativeStop(int id) {
        return state(id, 1, "stop");
    }

    public static int nativePause(int id) {
        return state(id, 2, "pause");
    }

    public static int nativeUnpause(int id) {
        return state(id, 3, "resume");
    }

    public static int nativeRelease(int id) {
        int r = state(id, 0, "release");
        synchronized (clips) {
            clips.remove(new Integer(id));
        }
        return r;
    }

    public static int nativeSetMediaTime(long ms, int id) {
        Clip c = clip(id);
        if (c == null) {
            return -1;
        }
        synchronized (c) {
            c.time = Math.max(0, Math.min(ms, c.duration));
            c.since = System.currentTimeMillis();
        }
        Host.out("sound " + id + ": media time " + c.time + " ms");
        post("media_interactiveAudioPositionChanged", new Integer((int) c.time), c);
        return 0;
    }

    public static int nativeSetRate(float rate, int id) {
        Clip c = clip(id);
        if (c == null) {
            return -1;
        }
        synchronized (c) {
            c.time = c.now();
            c.since = System.currentTimeMillis();
            c.rate = nativeGetClosestRate(rate);
        }
        Host.out("sound " + id + ": rate " + c.rate);
        post("media_interactiveAudioRateChange", new Float(c.rate), c);
        return 0;
    }

    /** Sounds play at normal speed or pause. */
    public static float nativeGetClosestRate(float rate) {
        return rate < 0.5f ? 0 : 1;
    }

    // InteractiveAudioGainControlImpl, InteractiveAudioPanningControlImpl

    public static int nativeSetInteractiveAudioGainDB(float dB, int id) {
        Clip c = clip(id);
        if (c == null) {
            return -1;
        }
        c.gain = dB;
        Host.out("sound " + id + ": gain " + dB + " dB");
        post("media_interactiveAudioGainChange", new Float(dB), c);
        return 0;
    }

    public static int nativeSetInteractiveMute(boolean on, int id) {
        Clip c = clip(id);
        if (c == null) {
            return -1;
        }
        c.mute = on;
        Host.out("sound " + id + (on ? ": muted" : ": not muted"));
        post("media_interactiveMuteChange", Boolean.valueOf(on), c);
        return 0;
    }

    public static int nativeGetInteractiveMute(boolean[] on, int id) {
        Clip c = clip(id);
        if (c == null) {
            return -1;
        }
        on[0] = c.mute;
        return 0;
    }

    public static int nativeSetInteractivePanningPosition(float lr, float fr, int id) {
        Clip c = clip(id);
        if (c == null) {
            return -1;
        }
        c.leftRight = lr;
        c.frontRear = fr;
        Host.out("sound " + id + ": panning " + lr + " " + fr);
        Events.post("media_interactiveAudioPanningChange", new Object[] {new Float(lr), new Float(fr), new Integer(id)});
        return 0;
    }

    public static int nativeSetInteractiveLeftRight(float lr, int id) {
        Clip c = clip(id);
        return c == null ? -1 : nativeSetInteractivePanningPosition(lr, c.frontRear, id);
    }

    public static int nativeSetInteractiveFrontRear(float fr, int id) {
        Clip c = clip(id);
        return c == null ? -1 : nativeSetInteractivePanningPosition(c.leftRight, fr, id);
    }

    public static float nativeGetInteractiveLeftRight(int id) {
        Clip c = clip(id);
        return c == null ? 0 : c.leftRight;
    }

    public static float nativeGetInteractiveFrontRear(int id) {
        Clip c = clip(id);
        return c == null ? 0 : c.frontRear;
    }
}
