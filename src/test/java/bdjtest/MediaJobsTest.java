/*
 * Runs playback scenarios end to end. Each test builds a disc whose title 1 starts MediaXlet with
 * one scenario word, describes its playlists as text lines, boots the platform through start, and
 * then awaits the xlet's and the host's output lines as regexes. Platform.await searches from the
 * mark that the last send set each time it is called. The awaits therefore check that every line
 * appears after title 1 was selected, but they do not check the order in which the lines are
 * listed.
 */
package bdjtest;

import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Playlist playback, stream and presentation controls, interactive sound and drip-feed video:
 * title 1 runs bdjtest.xlet.MediaXlet with the scenario as its argument; the xlet reports
 * as "XLET &lt;scenario&gt; ..." lines, the host stand-in as "host: ..." lines.
 */
public class MediaJobsTest extends JobTestBase {

    /** A disc whose title 1 starts MediaXlet on the scenario, its playlists 1 and 2 accessible. */
    private DiscBuilder disc(String scenario) throws Exception {
        // The scenario is the app's only argument. Listing playlists 00001 and 00002 in the BDJO
        // is what lets the xlet open both of them.
        DiscBuilder.Bdjo b = bdjo("MediaXlet", new String[] {scenario});
        b.playlists = new String[] {"00001", "00002"};
        // disc(b) binds title 1 to this BDJO as BDJO 1. The jar is signed and passes null in place
        // of a permission request file.
        return disc(b).jar("00001", DiscBuilder.SIGNED, null);
    }

    @Test
    public void playlistPlayback() throws Exception {
        DiscBuilder d = disc("play");
        // Each item line gives an in time and an out time, and the items follow one another on the
        // playlist's timeline. Items 0-1000 and 1000-2000 therefore give the 2000 ms duration
        // awaited below, with entry marks at 500 ms and 1500 ms.
        d.line("playlist 1").line("item 0 1000").line("item 1000 2000").line("mark entry 500").line("mark entry 1500");
        d.line("playlist 2").line("item 0 1000");
        start(d);
        String x = "XLET play ";
        p.await(x + "event RealizeCompleteEvent");
        // The parentheses are escaped because await takes a regex. The trailing space requires
        // more text after "playlist 1".
        p.await("video: loaded \\(2000 ms\\) playlist 1 ");
        p.await(x + "event PrefetchCompleteEvent");
        p.await(x + "duration 2000");
        p.await("video: play playlist 1 at 0 ms");
        p.await(x + "event StartEvent");
        p.await(x + "mark 0");
        p.await(x + "advancing true");
        p.await(x + "event StopByRequestEvent");
        p.await(x + "item 1");
        p.await(x + "event StopAtTimeEvent");
        p.await(x + "stopped near 1.2 s true");
        p.await(x + "event MediaTimeSetEvent");
        p.await(x + "rate 2.0");
        p.await(x + "event RateChangeEvent");
        p.await("video: end of playlist 1");
        p.await(x + "event EndOfMediaEvent");
        // Playlist 2 holds a single 1000 ms item, which gives the 1000 ms in this load line.
        p.await("video: loaded \\(1000 ms\\) playlist 2 ");
        p.await(x + "playlist 2");
        p.await(x + "event ControllerClosedEvent");
        p.await(x + "done");
    }

    /** One xlet run sets every stream and presentation control while playlist 1 plays. */
    @Test
    public void streamAndPresentationControls() throws Exception {
        DiscBuilder d = disc("controls");
        // An angles=2 item is what the xlet reports as "angles 2". The stream lines carry a
        // number, a coding type, an optional language, and "secondary" for the secondary streams.
        d.line("playlist 1").line("item 0 60000 angles=2").line("stream 1 0x1b").line("stream 1 0x1b secondary");
        d.line("stream 1 0x80 eng").line("stream 2 0x81 fra").line("stream 1 0x80 eng secondary");
        // These three streams are the subtitles. Stream 3, of type 0x92, is the one the
        // TEXT_SUBTITLE style line names.
        d.line("stream 1 0x90 eng").line("stream 2 0x90 fra").line("stream 3 0x92 deu");
        d.line("playlist 2 aspect=4:3").line("item 0 60000").line("stream 1 0x1b");
        start(d);
        String x = "XLET controls ";
        p.await(x + "angles 2");
        p.await("video: angle 2");
        p.await(x + "ev angle 2");
        p.await(x + "audio streams 1,2");
        p.await("video: primary audio stream 2");
        p.await(x + "audio 2 fra");
        p.await("video: secondary audio stream 1");
        p.await(x + "secondary audio 1");
        p.await("video: subtitle stream 2");
        p.await("video: subtitles on");
        p.await(x + "subtitle 2 fra");
        // The trailing $ requires the exception name to end the line.
        p.await(x + "style PRESENTATION_GRAPHICS TextSubtitleNotAvailableException$");
        p.await(x + "style TEXT_SUBTITLE 3$");
        p.await(x + "ev SubtitleAvailableEvent");
        p.await("video: stream type 2 enabled");
        p.await(x + "ev MediaSelectSucceededEvent bd://1.PLAYLIST:00001.A1:1");
        p.await("video: destination 0 0 960 540");
        p.await(x + "video size true");
        p.await("video: destination 960 540 960 540");
        p.await(x + "transformation true");
        p.await(x + "full size true");
        p.await("video: secondary video stream 1");
        p.await("video: secondary video shown");
        p.await(x + "ev pip true");
        p.await("video: panning 0.5 -0.5");
        p.await(x + "ev panning 0.5 -0.5");
        p.await("video: gain of stream type 2 -6.0 dB");
        p.await(x + "ev gain -6.0 mute false");
        p.await(x + "ev gain -6.0 mute true");
        p.await("video: audio metadata on");
        p.await(x + "metadata true");
        p.await(x + "uo table ");
        p.await(x + "aspect 3");
        // send moves the mark, so the awaits from here on match only output that follows this
        // post.
        p.send("post media_UOMaskTableChange");
        p.await(x + "ev UOMaskTableChangedEvent");
        p.await(x + "ev media time 7");
        // ".*" accepts any duration text between "loaded" and the playlist number.
        p.await("video: loaded .*playlist 2");
        p.await(x + "ev AspectRatioChangedEvent 2");
        p.await(x + "aspect 2");
        p.await(x + "done");
    }

    /**
     * Sound 1 of BDMV/AUXDATA/sound.bdmv through a bd://SOUND:01 player, then the same file from the
     * xlet's jar through an HSound (its first sound). The file: "BCLK0200", the sound data start at
     * byte 8, the count at byte 45, 10 byte entries from byte 46 (channels and frequency, bits,
     * offset, length).
     */
    @Test
    public void interactiveSound() throws Exception {
        DiscBuilder d = disc("sound");
        // sound 0: mono, 200 ms; sound 1: stereo, 300 ms; 48 kHz, 16 bit
        int[][] sounds = {{1, 19200}, {3, 57600}};
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        // The header is 46 bytes plus 10 per entry, so with two sounds the data start at byte 66.
        int start = 46 + 10 * sounds.length;
        o.writeBytes("BCLK0200");
        o.writeInt(start);
        // The string and the int fill bytes 0-11. These 33 zero bytes bring the count to byte 45.
        o.write(new byte[33]);
        o.writeByte(sounds.length);
        // The update adds the current entry's length before moving i on. The offsets written are
        // therefore 0 and 19200, counted from the data start.
        for (int i = 0, offset = 0; i < sounds.length; offset += sounds[i++][1]) {
            o.writeByte(sounds[i][0] << 4 | 1);
            o.writeByte(1 << 6);
            o.writeInt(offset);
            o.writeInt(sounds[i][1]);
        }
        // The sample data are zeros, 76800 bytes, one block right after the table.
        o.write(new byte[19200 + 57600]);
        File f = new File(d.root(), DiscBuilder.VFS + "/BDMV/AUXDATA/sound.bdmv");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), b.toByteArray());
        // The jar carries a byte-for-byte copy of the disc's file, for the HSound that reads it
        // from the xlet's own jar.
        d.jarFile("bdjtest/xlet/click.bdmv", b.toByteArray()).jar("00001", DiscBuilder.SIGNED, null);
        start(d);
        String x = "XLET sound ";
        // Sound 9 is not in the file: the player refuses the empty clip, prefetch does not complete.
        p.await(x + "sound 9 prefetch returned$");
        p.await("sound 1: 57600 bytes at 0x[0-9a-f]+, 48000 Hz 16 bit stereo, 300 ms");
        p.await("sound 1: play at 0 ms of 300");
        p.await(x + "event StartEvent");
        p.await("sound 1: end");
        p.await(x + "event EndOfMediaEvent");
        p.await(x + "event ControllerClosedEvent");
        // The HSound's clip is the file's first entry: 19200 bytes, mono, 200 ms.
        p.await("sound 2: 19200 bytes at 0x[0-9a-f]+, 48000 Hz 16 bit mono, 200 ms");
        p.await("sound 2: play at 0 ms");
        p.await("sound 2: end");
        p.await(x + "done");
        // seen checks every line since the mark, so no line at all may contain "failed".
        assertFalse(p.seen("failed"));
    }

    /** A drip-feed player (allowed by the xlet's permission request file) hands the fed frames on. */
    @Test
    public void dripFeedVideo() throws Exception {
        DiscBuilder d = disc("drip");
        // The permission request file grants drip-feed to app 0x4001. The five-argument jar form
        // is used here instead of the one disc() already added.
        d.jar("00001", DiscBuilder.SIGNED, DiscBuilder.perm(DiscBuilder.ORG, 0x4001, "<dripfeed value=\"true\"/>"),
                "MediaXlet");
        start(d);
        String x = "XLET drip ";
        p.await("drip-feed: ready");
        p.await("drip-feed: playing");
        p.await(x + "event StartEvent");
        // The frames are reported with their byte counts, and the first frame also with its size.
        p.await("drip-feed: frame 1, 14 bytes, 720x576 \\(playing\\)");
        p.await("drip-feed: frame 2, 6 bytes \\(playing\\)");
        p.await(x + "source 720x576");
        p.await("drip-feed: stopped");
        p.await(x + "event StopByRequestEvent");
        p.await("drip-feed: released");
        p.await(x + "event ControllerClosedEvent");
        p.await(x + "done");
    }

    /** Rules of the player state machine, one xlet run. */
    @Test
    public void playerStateRules() throws Exception {
        DiscBuilder d = disc("states");
        d.line("playlist 1").line("item 0 10000");
        start(d);
        String x = "XLET states ";
        p.await(x + "unrealized setMediaTime NotRealizedError");
        p.await(x + "realize again true 300");
        p.await(x + "realized syncStart NotPrefetchedError");
        p.await("video: release playlist 1");
        p.await(x + "deallocated true 300");
        p.await(x + "restarted true 600");
        p.await(x + "started deallocate ClockStartedError");
        p.await(x + "second stop time StopTimeSetError");
        p.await("video: pause playlist 1");
        p.await(x + "paused 600 rate 0.0 held true");
        p.await("video: resume playlist 1");
        p.await(x + "resumed rate 1.0 advancing true from the pause true");
        p.await(x + "prefetch when started true 600");
        p.await(x + "closed 0");
        p.await(x + "done");
        // tail(10000) covers the whole run in practice. Splitting on the marker line and taking
        // element 1 leaves the output after it. The marker is known to be there, because the await
        // above it returned.
        String after = p.tail(10000).split(x + "prefetch when started")[1];
        // (?s) lets "." match newlines, so the regex scans every line after the marker.
        assertFalse("a closed player must not play", after.matches("(?s).*video: (play|load).*"));
    }
}
