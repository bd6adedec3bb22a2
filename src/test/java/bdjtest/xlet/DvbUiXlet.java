package bdjtest.xlet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import org.bluray.ui.AnimationParameters;
import org.bluray.ui.ImageFrameAccurateAnimation;
import org.bluray.ui.SyncFrameAccurateAnimation;
import org.dvb.test.DVBTest;
import org.dvb.ui.DVBAlphaComposite;
import org.dvb.ui.DVBBufferedImage;
import org.dvb.ui.DVBColor;
import org.dvb.ui.DVBGraphics;
import org.dvb.ui.DVBTextLayoutManager;
import org.dvb.ui.FontFactory;
import org.dvb.ui.TextOverflowListener;
import org.havi.ui.HSceneFactory;
import org.havi.ui.HStaticText;
import org.havi.ui.HVisible;

/**
 * The xlet of the DVB UI job tests. Its scenarios: gfx (alpha rules, disc font,
 * marked-up text), faa (frame accurate animations) or test (DVBTest output).
 */
public class DvbUiXlet extends BaseXlet implements TextOverflowListener {

    void scenario() throws Exception {
        if (tag.equals("gfx")) {
            gfx();
        } else if (tag.equals("faa")) {
            faa();
        } else if (tag.equals("test")) {
            dvbTest();
        }
    }

    // --- gfx

    private void gfx() throws Exception {
        HSceneFactory.getInstance().getDefaultHScene().setVisible(true);
        DVBBufferedImage img = new DVBBufferedImage(64, 32);
        DVBGraphics g = img.createGraphics();
        g.setDVBComposite(DVBAlphaComposite.Src);
        g.setColor(new DVBColor(255, 0, 0, 128));
        g.fillRect(0, 0, 64, 32);
        g.setDVBComposite(DVBAlphaComposite.getInstance(DVBAlphaComposite.SRC_OVER));
        g.setColor(new DVBColor(0x800000ff, true));
        g.fillRect(0, 0, 16, 32);
        g.setDVBComposite(DVBAlphaComposite.getInstance(DVBAlphaComposite.SRC, 0.5f));
        g.setColor(new DVBColor(0, 255, 0, 255));
        g.fillRect(16, 0, 16, 32);
        g.setDVBComposite(DVBAlphaComposite.Clear);
        g.fillRect(32, 0, 16, 32);
        out("pixels " + hex(img.getRGB(56, 8)) + " " + hex(img.getRGB(8, 8)) + " " + hex(img.getRGB(24, 8)) + " "
                + hex(img.getRGB(40, 8)) + " rule " + g.getDVBComposite().getRule());

        FontFactory ff = new FontFactory();
        Font f = ff.createFont("Disc Sans", Font.PLAIN, 20);
        out("font " + f.getFontName() + " " + f.getSize());
        try {
            ff.createFont("Disc Sans", Font.BOLD, 20);
            out("bold created");
        } catch (Exception e) {
            out("bold " + e.getClass().getName());
        }

        // Red by markup, then the graphics' green; four lines where two fit.
        HStaticText v = new HStaticText("", 0, 0, 200, 56);
        v.setFont(f);
        DVBTextLayoutManager m = new DVBTextLayoutManager();
        m.addTextOverflowListener(this);
        DVBBufferedImage t = new DVBBufferedImage(200, 56);
        Graphics2D tg = t.createGraphics();
        tg.setFont(f);
        tg.setColor(new DVBColor(0, 255, 0, 255));
        m.render("\u001bC\u0004\u00ff\u0000\u0000\u00ffRED\u001bc green\nthree\nfour", tg, v, null);
        int[] red = {999, -1}, green = {999, -1};
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 200; x++) {
                int p = t.getRGB(x, y);
                int[] c = ((p >>> 24) < 200) ? null : ((p & 0xffffff) == 0xff0000) ? red
                        : ((p & 0xffffff) == 0x00ff00) ? green : null;
                if (c != null) {
                    c[0] = Math.min(c[0], x);
                    c[1] = Math.max(c[1], x);
                }
            }
        }
        out("text red " + red[0] + ".." + red[1] + " green " + green[0] + ".." + green[1]);
    }

    public void notifyTextOverflow(String text, HVisible v, boolean horizontal, boolean vertical) {
        out("overflow horizontal=" + horizontal + " vertical=" + vertical);
    }

    private static String hex(int argb) {
        return Integer.toHexString(argb);
    }

    // --- faa

    private void faa() throws Exception {
        Image[] images = new Image[3];
        for (int i = 0; i < images.length; i++) {
            images[i] = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        }
        ImageFrameAccurateAnimation ia = ImageFrameAccurateAnimation.getInstance(images, new Dimension(32, 32),
                new AnimationParameters(), ImageFrameAccurateAnimation.PLAY_REPEATING);
        ia.start();
        Thread.sleep(300);
        out("image animated=" + ia.isAnimated() + " frames>0=" + (ia.getCompletedFrameCount() > 0));
        ia.destroy();

        SyncFrameAccurateAnimation sa = SyncFrameAccurateAnimation.getInstance(new Dimension(64, 64), 2,
                new AnimationParameters());
        sa.start();
        int shown = 0;
        for (int n = 0; n < 6; n++) {
            Graphics2D g = sa.startDrawing(n);
            if (g != null) {
                g.setColor(Color.red);
                g.fillRect(0, 0, 8 * n, 8);
                shown += sa.finishDrawing(n) ? 1 : 0;
            }
        }
        out("sync scheduled " + shown);
        sa.destroy();
        // Left running: the platform destroys it with the xlet.
        ImageFrameAccurateAnimation.getInstance(images, new Dimension(32, 32), new AnimationParameters(),
                ImageFrameAccurateAnimation.PLAY_ONCE).start();
        out("left running");
    }

    // --- test output

    private void dvbTest() throws Exception {
        DVBTest.log("app", "hello");
        DVBTest.log("app", 7);
        DVBTest.prompt("app", 3, "local");
        DVBTest.prompt("app", 78299, "SelectJbiMode");
        DVBTest.prompt("app", 4, "remote");
        DVBTest.terminate("app", DVBTest.PASS);
        out("done");
    }
}
