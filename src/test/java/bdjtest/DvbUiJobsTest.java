package bdjtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * DVB graphics and fonts, frame accurate animation and DVB test output:
 * title 1 runs bdjtest.xlet.DvbUiXlet with one scenario, which reports "XLET &lt;scenario&gt; ..." lines.
 */
public class DvbUiJobsTest extends JobTestBase {

    /** The disc font: a system TrueType font (Debian package fonts-dejavu-core). */
    private static final File FONT = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");

    /** A disc whose title 1 starts DvbUiXlet with the scenario. */
    private DiscBuilder disc(String scenario) throws Exception {
        return disc(bdjo("DvbUiXlet", new String[] {scenario})).jar("00001", DiscBuilder.SIGNED,
                DiscBuilder.perm(DiscBuilder.ORG, 0x4001, ""));
    }

    /** Checks the component at shift (0 blue, 8 green, 16 red, 24 alpha) of an ARGB value, within 2. */
    private static void near(String what, int expected, long argb, int shift) {
        int v = (int) ((argb >>> shift) & 0xff);
        assertTrue(what + ": " + Long.toHexString(argb), Math.abs(v - expected) <= 2);
    }

    @Test
    public void dvbGraphicsAlphaRulesDiscFontAndMarkedUpText() throws Exception {
        DiscBuilder d = disc("gfx");
        File aux = new File(d.root(), DiscBuilder.VFS + "/BDMV/AUXDATA");
        aux.mkdirs();
        Files.copy(FONT.toPath(), new File(aux, "00000.otf").toPath());
        Files.write(new File(aux, "dvb.fontindex").toPath(), ("<?xml version=\"1.0\"?>\n<fontdirectory>\n"
                + "<font><name>Disc Sans</name><fontformat>OTF</fontformat><filename>00000.otf</filename>"
                + "<style>PLAIN</style><size min=\"8\" max=\"72\"/></font>\n</fontdirectory>\n").getBytes("UTF-8"));
        start(d);

        Matcher m = Pattern.compile("pixels (\\w+) (\\w+) (\\w+) (\\w+) rule (\\d+)$")
                .matcher(p.await("XLET gfx pixels "));
        assertTrue(m.find());
        long src = Long.parseLong(m.group(1), 16), over = Long.parseLong(m.group(2), 16);
        long half = Long.parseLong(m.group(3), 16);
        // Src: the colour as given; SrcOver of blue 50% on it: alpha 0.5 + 0.5 * 0.5, colour mixed.
        near("src alpha", 128, src, 24);
        near("src red", 255, src, 16);
        near("over alpha", 192, over, 24);
        near("over red", 85, over, 16);
        near("over blue", 170, over, 0);
        // Src with extra alpha 0.5: opaque green becomes half transparent.
        near("src 0.5 alpha", 128, half, 24);
        near("src 0.5 green", 255, half, 8);
        assertEquals("clear", "0", m.group(4));
        assertEquals("rule of the graphics", "1", m.group(5));

        // The index names the font; the file gives its glyphs; a style the index lacks is refused.
        p.await("XLET gfx font DejaVu Sans 20$");
        p.await("XLET gfx bold org\\.dvb\\.ui\\.FontNotAvailableException$");

        p.await("XLET gfx overflow horizontal=false vertical=true$");
        m = Pattern.compile("text red (\\d+)\\.\\.(-?\\d+) green (\\d+)\\.\\.(-?\\d+)$")
                .matcher(p.await("XLET gfx text "));
        assertTrue(m.find());
        int redEnd = Integer.parseInt(m.group(2)), greenStart = Integer.parseInt(m.group(3));
        assertTrue("red text drawn: " + m.group(), redEnd > 0 && Integer.parseInt(m.group(4)) > 0);
        assertTrue("the markup's red word comes before the green one: " + m.group(), redEnd < greenStart);
    }

    @Test
    public void frameAccurateAnimationsHandFramesToTheHost() throws Exception {
        start(disc("faa"));
        p.await("host: animation \\d+: images, 3 frames at 0 0 size 32x32");
        p.await("XLET faa image animated=true frames>0=true$");
        p.await("host: animation \\d+: sync, 2 frames at 0 0 size 64x64");
        p.await("host: animation \\d+: frame 0 handed over in buffer 0");
        // Six frames through a ring of two: frames 2 to 5 wait for the host's blit events.
        p.await("XLET faa sync scheduled 6$");
        // The third animation (host context 3), left running, ends with its xlet.
        p.await("XLET faa left running$");
        assertTrue(p.seen("host: animation 3: started"));
        p.send("jpi 1 1 1");
        p.await("host: animation 3: destroyed");
        // The host's frame clock outlives that xlet: the next one's frames move and come back.
        p.send("jpi 2 1 1");
        p.await("XLET faa image animated=true frames>0=true$");
        p.await("XLET faa sync scheduled 6$");
    }

    @Test
    public void dvbTestOutputGoesToTheLogFilesAndTheHost() throws Exception {
        DiscBuilder d = disc("test");
        start(d);
        p.await("host: DVB test app: log hello$");
        p.await("host: DVB test app: log 7$");
        p.await("host: DVB test app: prompt 4 remote$");
        p.await("host: DVB test app: terminate 1 result 0$");
        p.await("XLET test done$");
        assertFalse("a prompt in default mode stays local", p.seen("prompt 3 local"));
        // Files under dvb.persistent.root, in the folder of the app's organisation id (hex).
        File dir = new File(d.root(), "PRS/" + Integer.toHexString(DiscBuilder.ORG));
        assertEquals("Application= app - message= hello\nApplication= app - no= 7\napp#3-local\n",
                new String(Files.readAllBytes(new File(dir, "DVBTestLog.txt").toPath()), "UTF-8"));
        assertEquals("app#0\n", new String(Files.readAllBytes(new File(dir, "DVBTestOutput.txt").toPath()), "UTF-8"));
    }
}
