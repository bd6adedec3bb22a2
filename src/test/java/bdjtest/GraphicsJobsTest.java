package bdjtest;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Remote keys, HAVi widgets and screen devices: title 1 of the disc runs
 * bdjtest.xlet.GfxXlet with the scenario as first argument; remote keys come from the host's
 * console and the xlet reports as "XLET &lt;scenario&gt; ..." lines.
 */
public class GraphicsJobsTest extends JobTestBase {

    private String x;

    /** Size of the disc's BDMV/AUXDATA/bg.jpg. */
    private long jpegLength;

    /**
     * Makes a disc whose title 1 runs GfxXlet with these arguments and grants it (file access info
     * of the BDJO) BDMV/AUXDATA, which holds a JPEG, bg.jpg; boots and selects title 1.
     */
    private void start(String[] args) throws Exception {
        DiscBuilder.Bdjo bdjo = bdjo("GfxXlet", args);
        bdjo.fileAccess = "BDMV/AUXDATA";
        DiscBuilder disc = disc(bdjo).jar("00001", DiscBuilder.SIGNED, null);
        BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        img.getGraphics().fillRect(8, 8, 16, 16);
        File jpeg = new File(disc.root(), DiscBuilder.VFS + "/BDMV/AUXDATA/bg.jpg");
        jpeg.getParentFile().mkdirs();
        ImageIO.write(img, "jpeg", jpeg);
        jpegLength = jpeg.length();
        x = "XLET " + args[0] + " ";
        start(disc);
    }

    /** Sends a remote key and waits for the xlet line it must cause. */
    private void key(int code, String expect) throws Exception {
        p.send("key " + code);
        p.await(x + expect + "$");
    }

    /**
     * Every widget is built on the default scene; arrow keys walk the focus down the column,
     * OK actions the buttons and starts/ends list selection, text entry and range adjustment.
     * Rules of HComponent: while editing, arrows move the caret rather than the focus; a numeric
     * entry refuses letters; a key that moves nothing inside a widget passes the focus on.
     */
    @Test
    public void widgetsDrawnAndDrivenByRemoteKeys() throws Exception {
        start(new String[] {"widgets"});
        p.await(x + "shown animated=true$");
        p.await(x + "focus button$");
        key(10, "action button");
        key(40, "focus graphic");
        key(10, "action graphic");
        key(40, "focus toggle");
        key(10, "action toggle on=true");
        key(38, "focus graphic");
        key(40, "focus toggle");
        key(40, "focus list");
        p.await(x + "list selection none$");
        key(10, "list selection 0");
        key(40, "list current 1");
        key(10, "list selection 1");
        key(40, "list current 2");
        key(40, "focus entry");
        key(10, "text entry 2019 ''");
        key(49, "text entry 2020 '1'");
        p.send("key 65");
        key(50, "text entry 2020 '12'");
        key(37, "caret entry 1");
        key(39, "caret entry 2");
        key(10, "text entry 2022 '12'");
        key(40, "focus multi");
        key(10, "text multi 2019 'two|lines'");
        key(51, "text multi 2020 'two|lines3'");
        key(10, "text multi 2022 'two|lines3'");
        key(40, "focus range");
        p.await(x + "range 2000 value 5$");
        key(39, "range 2002 value 6");
        key(10, "range 2005 value 6");
        key(40, "focus text");
        // The animation's shared thread does not keep the platform from being destroyed.
        p.send("jpi 5 0 0");
        p.await("platform destroyed$");
        assertEquals(0, p.awaitExit(Platform.TIMEOUT));
    }

    /**
     * A remote key with no registration reaches the focused widget; one a shared
     * UserEventListener registered reaches it and the widget; one registered exclusively reaches
     * only the exclusive listener; one under an exclusive AWT grab reaches only the widget (the
     * receivers' key lists show what they did not get).
     */
    @Test
    public void remoteKeysReachWidgetListenersAndExclusiveHolders() throws Exception {
        start(new String[] {"keys"});
        p.await(x + "exclusive listener true$");
        p.await(x + "exclusive awt true$");
        p.await(x + "ready$");
        p.await(x + "focus button$");
        key(38, "awt keys 38");
        p.send("key 403");
        p.await(x + "shared keys 403$");
        p.await(x + "awt keys 38 403$");
        key(404, "exclusive keys 404");
        key(405, "awt keys 38 403 405");
        p.send("key 406");
        p.await(x + "shared keys 403 406$");
        p.await(x + "awt keys 38 403 405 406$");
    }

    /**
     * Devices and configurations listed (matte support, which the device lacks, refused when
     * required); the graphics device reserved (a second client is
     * refused while the holder keeps it) and set to 960x540, which the host is told and which
     * comes back as a configuration event; a colour and the disc's JPEG handed to the host
     * through a still image background configuration.
     */
    @Test
    public void screenDevicesConfiguredAndBackgroundHandedToTheHost() throws Exception {
        start(new String[] {"screen"});
        p.await(x + "devices video=1 graphics=1 background=1$");
        p.await(x + "graphics configurations=14 current=1920x1080$");
        p.await(x + "matte required supported=false$");
        p.await(x + "device HScreenDeviceReservedEvent$");
        p.await(x + "reserve true$");
        p.await(x + "keeper asked to release, keeps$");
        p.await(x + "reserve other false$");
        p.await("screen: video 1920x1080, graphics 960x540");
        p.await(x + "configuration event 960x540$");
        p.await(x + "set graphics true$");
        p.await(x + "device HScreenDeviceReleasedEvent$");
        p.await(x + "set background true$");
        p.await("host: background colour 10 20 30 alpha 255$");
        p.await("host: background image: " + jpegLength + " bytes \\(JPEG\\) at 0.0 0.0 size 1.0 1.0$");
        p.await(x + "background shown$");
    }
}
