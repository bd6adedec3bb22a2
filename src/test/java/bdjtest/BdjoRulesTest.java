/*
 * Parses BDJO files in the test's own JVM. Each test writes bytes from DiscBuilder.Bdjo, sometimes
 * altered, as BDMV/BDJO/00001.bdjo under a temporary folder, and reads them through BDJOControl.
 * bluray.vfs.root points at that folder for each test and is restored after it; the host is loaded
 * once for the class. Checks cover refusal of bad or truncated files, which apps of the table are
 * returned, and the terminal info, key, playlist and file access values.
 */
package bdjtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.bluray.application.AppAttributes;
import org.bluray.ui.event.HRcEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.philips.bluray.application.bdjo.BDJAppData;
import com.philips.bluray.application.bdjo.BDJOControl;
import com.philips.bluray.application.bdjo.BDJOParseException;
import com.philips.bluray.application.bdjo.BDJPlayListData;

import bdjtest.DiscBuilder.App;
import bdjtest.DiscBuilder.Bdjo;

/**
 * BDJO parsing as the lifecycle commands use it: BDJOControl reads BDMV/BDJO/00001.bdjo under
 * bluray.vfs.root (written byte by byte by DiscBuilder.Bdjo) in the test's JVM.
 */
public class BdjoRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * bluray.vfs.root before the test, null if it was unset, so restoreRoot can put it back.
     */
    private String oldRoot;

    @BeforeClass
    public static void host() {
        Platform.loadHost();
    }

    @Before
    public void vfsRoot() {
        new File(tmp.getRoot(), "BDMV/BDJO").mkdirs();
        // The root is given with a trailing slash, and BDMV/BDJO must exist before read() writes
        // into it.
        oldRoot = System.setProperty("bluray.vfs.root", tmp.getRoot().getPath() + "/");
    }

    @After
    public void restoreRoot() {
        // System.setProperty throws on a null value, hence clearProperty when the property was
        // unset.
        if (oldRoot == null) {
            System.clearProperty("bluray.vfs.root");
        } else {
            System.setProperty("bluray.vfs.root", oldRoot);
        }
    }

    /**
     * Always writes file 1 and opens BDJOControl(1), so each call replaces the previous test file.
     */
    private BDJOControl read(byte[] bdjo) throws Exception {
        FileOutputStream o = new FileOutputStream(new File(tmp.getRoot(), "BDMV/BDJO/00001.bdjo"));
        o.write(bdjo);
        o.close();
        return new BDJOControl(1);
    }

    private static Bdjo bdjo() {
        return new Bdjo(new App[] {new App(0x4001, new String[] {"a"})});
    }

    /** The BDJO with n zero bytes between the terminal info and the app cache info. */
    private static byte[] gap(byte[] b, int n) {
        // Offset 62 is where the terminal info ends: a 48-byte header and 14 bytes (4 length, 5
        // font, 1 flag, 4 zero), which holds for the default five-character font.
        ByteBuffer out = ByteBuffer.allocate(b.length + n);
        out.put(b, 0, 62).put(new byte[n]).put(b, 62, b.length - 62);
        // Bytes 12 to 31 hold the five section start addresses, each moved by n; the length at
        // byte 8 is left as written.
        for (int i = 12; i < 32; i += 4) {
            out.putInt(i, ByteBuffer.wrap(b).getInt(i) + n);
        }
        return out.array();
    }

    /** Only these two reach the commands' catch (state 0 to the host); anything else ends the command thread. */
    private void assertRefused(String what, byte[] b) throws Exception {
        // Any other exception propagates and fails the test as an error, not as a refusal.
        try {
            read(b);
        } catch (IOException e) {
            return;
        } catch (BDJOParseException e) {
            return;
        }
        fail(what + " accepted");
    }

    @Test
    public void malformedOrTruncatedBdjoIsRefused() throws Exception {
        byte[] good = bdjo().bytes();
        byte[] b = (byte[]) good.clone();
        // The type indicator becomes "BDJX".
        b[3] = 'X';
        assertRefused("type indicator BDJX", b);
        Bdjo o = bdjo();
        o.version = "0300";
        assertRefused("version 0300", o.bytes());
        o.version = "0100";
        // Version 0100 is read without error, unlike 0300.
        read(o.bytes());
        o = bdjo();
        o.havi = 7;
        assertRefused("HAVi configuration 7", o.bytes());
        o = bdjo();
        o.cache = new String[] {"0000x"};
        assertRefused("app cache name 0000x", o.bytes());
        o = bdjo();
        o.playlists = new String[] {"0000x"};
        assertRefused("playlist name 0000x", o.bytes());
        b = (byte[]) good.clone();
        // getInt(20) is the app table start; skipping its 4-byte length, 2 count bytes and the
        // first app's 8 bytes (control, type, org, id) lands on its descriptor's tag, written as
        // 0.
        b[ByteBuffer.wrap(b).getInt(20) + 6 + 8] = 1;
        assertRefused("descriptor tag 1", b);
        // Ends the file 20 bytes into the app table, inside the first app's descriptor.
        assertRefused("cut in the application table", Arrays.copyOf(good, ByteBuffer.wrap(good).getInt(20) + 20));
        // A gap of 2 with the addresses moved reads fine; a gap of 1 is refused.
        read(gap(good, 2));
        assertRefused("odd gap between sections", gap(good, 1));
    }

    @Test
    public void applicationTableGivesTheAppsToStart() throws Exception {
        App a = new App(0x4001, new String[] {"x", "yy"});
        App b = new App(0x4002, new String[0]);
        b.control = 2;
        b.binding = 1;
        b.base = "00001/sub";
        b.classpath = "lib";
        App killed = new App(0x4003, new String[0]);
        killed.control = 3;
        App other = new App(0x4004, new String[0]);
        other.type = 2;
        App reserved = new App(0x4005, new String[0]);
        reserved.binding = 2;
        App f = new App(0x4006, new String[0]);
        f.binding = 0;
        // Of six apps, three come back in table order: those with control 3, type 2 and binding 2
        // are left out.
        Vector apps = read(new Bdjo(new App[] {a, b, killed, other, reserved, f}).bytes()).getBDJAppDataList("1", 1);

        assertEquals(3, apps.size());
        BDJAppData da = (BDJAppData) apps.get(0), db = (BDJAppData) apps.get(1), df = (BDJAppData) apps.get(2);
        AppAttributes aa = da.getAppAttribute(), ab = db.getAppAttribute(), af = df.getAppAttribute();
        assertEquals(0x4001, aa.getIdentifier().getAID());
        assertEquals(0x4002, ab.getIdentifier().getAID());
        assertEquals(0x4006, af.getIdentifier().getAID());
        // Control 1 gives an autostart app, control 2 does not.
        assertTrue(da.isAutostart());
        assertFalse(db.isAutostart());
        // Binding 3 gives service and disc bound, 1 disc bound only, 0 neither.
        assertTrue(aa.getIsServiceBound() && aa.isDiscBound());
        assertTrue(!ab.getIsServiceBound() && ab.isDiscBound());
        assertTrue(!af.getIsServiceBound() && !af.isDiscBound());
        assertEquals(Arrays.asList(new String[] {"x", "yy"}),
                Arrays.asList((String[]) aa.getProperty("javax.tv.xlet.args")));
        assertEquals(DiscBuilder.XLET, da.getClassName());
        assertTrue(da.getClassPath(), da.getClassPath().endsWith("BDMV/JAR/00001.jar"));
        // A base directory inside the jar is found in the disc's jar too, and a relative
        // classpath extension inside that directory.
        String sub = "jar:file:" + da.getClassPath() + "!/sub/";
        // getJarId gives 1 from the base "00001/sub".
        assertEquals(sub + ";" + sub + "lib/", db.getClassPath());
        assertEquals(1, db.getJarId());
    }

    @Test
    public void terminalInfoKeysPlaylistsAndFileAccess() throws Exception {
        Bdjo o = bdjo();
        o.havi = 6;
        o.menuCallMask = true;
        o.font = "00003";
        // Bits 31, 25 and 24 to 21 set: six bits for the six key codes expected below.
        o.keys = (1L << 31) | (1L << 25) | (0xFL << 21);
        o.playlists = new String[] {"00001", "00002"};
        o.accessAll = true;
        o.autostartFirst = true;
        // Of these entries only ok/dir is kept: the absolute and the parent-relative paths are
        // dropped.
        o.fileAccess = "/abs;../up;ok/dir";
        // The player's menu language (PSR 18) is "eng".
        o.cache = new String[] {"00001", "00002", "00003"};
        // With menu language eng, the wildcard entry 00001 and the eng entry 00002 are kept and
        // the fra entry 00003 is not, as the two jars asserted below show.
        o.cacheLanguages = new String[] {null, "eng", "fra"};
        BDJOControl c = read(o.bytes());

        assertEquals(6, c.getDefaultHAViConfigurationId());
        assertTrue(c.getMenuCallMask());
        // The title search mask keeps Bdjo's default false.
        assertFalse(c.getTitleSearchMask());
        assertEquals("00003", c.getDefaultFont());
        // The key interest bits give the key codes the xlets see in their key events.
        assertEquals(Arrays.asList(new Integer[] {new Integer(HRcEvent.VK_PLAY), new Integer(HRcEvent.VK_PAUSE),
                new Integer(HRcEvent.VK_STILL_OFF), new Integer(HRcEvent.VK_SECONDARY_AUDIO_ENABLE_DISABLE),
                new Integer(HRcEvent.VK_SECONDARY_VIDEO_ENABLE_DISABLE),
                new Integer(HRcEvent.VK_PG_TEXTST_ENABLE_DISABLE)}), c.getKeys());
        BDJPlayListData p = c.getBDJPlayListData();
        assertEquals(Arrays.asList(o.playlists), p.getListOfPlayListFileName());
        assertTrue(p.getAccessToAllFlag() && p.getAutostartFirstPlayListFlag());
        List files = new ArrayList(), jars = new ArrayList();
        c.getFilesAndDirectories(files, jars);
        assertEquals(1, files.size());
        assertTrue(files.toString(), ((String) files.get(0)).endsWith("/ok/dir"));
        assertEquals(2, jars.size());
        assertTrue(jars.toString(), ((String) jars.get(0)).endsWith("BDMV/JAR/00001.jar"));
        assertTrue(jars.toString(), ((String) jars.get(1)).endsWith("BDMV/JAR/00002.jar"));
    }
}
