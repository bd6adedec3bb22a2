/*
 * Runs one of three HAVi graphics scenarios, chosen in scenario() by the tag string. The widgets
 * and keys scenarios build on the default HScene, which is kept in the scene field and filled
 * through add(); add() also makes this xlet the focus listener of every component it places.
 * destroyXlet disposes that scene only if a scenario created one. The xlet is itself the listener
 * for widget, screen configuration and resource status events, and its callbacks turn what they
 * receive into text lines for out. The screen scenario works on the HScreen devices directly and
 * uses Client objects to hold the device reservations.
 */
package bdjtest.xlet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.davic.resources.ResourceStatusEvent;
import org.davic.resources.ResourceStatusListener;
import org.dvb.event.EventManager;
import org.dvb.event.UserEvent;
import org.dvb.event.UserEventListener;
import org.dvb.event.UserEventRepository;
import org.havi.ui.HAnimation;
import org.havi.ui.HBackgroundConfiguration;
import org.havi.ui.HBackgroundDevice;
import org.havi.ui.HBackgroundImage;
import org.havi.ui.HGraphicButton;
import org.havi.ui.HGraphicsConfigTemplate;
import org.havi.ui.HGraphicsConfiguration;
import org.havi.ui.HGraphicsDevice;
import org.havi.ui.HIcon;
import org.havi.ui.HListElement;
import org.havi.ui.HListGroup;
import org.havi.ui.HMultilineEntry;
import org.havi.ui.HNavigable;
import org.havi.ui.HRangeValue;
import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;
import org.havi.ui.HScreen;
import org.havi.ui.HScreenConfiguration;
import org.havi.ui.HSinglelineEntry;
import org.havi.ui.HStaticText;
import org.havi.ui.HStillImageBackgroundConfiguration;
import org.havi.ui.HText;
import org.havi.ui.HTextButton;
import org.havi.ui.HToggleButton;
import org.havi.ui.event.HActionListener;
import org.havi.ui.event.HAdjustmentEvent;
import org.havi.ui.event.HAdjustmentListener;
import org.havi.ui.event.HItemEvent;
import org.havi.ui.event.HItemListener;
import org.havi.ui.event.HScreenConfigurationEvent;
import org.havi.ui.event.HScreenConfigurationListener;
import org.havi.ui.event.HTextEvent;
import org.havi.ui.event.HTextListener;

/**
 * The xlet of GraphicsJobsTest; its scenarios run in startXlet.
 * <ul>
 * <li>widgets: one of each HAVi widget on the default scene, the navigable ones in a column
 * linked by setFocusTraversal; focus, action, item, text and adjustment events are reported.</li>
 * <li>keys: a focused button, a shared UserEventListener for keys 403-406, an exclusive one for
 * 404 and an exclusive AWT grab of 405; each receiver reports all key codes it got so far.</li>
 * <li>screen: lists the devices and configurations, reserves the graphics device, sets 960x540
 * graphics, sets a colour and the disc's BDMV/AUXDATA/bg.jpg on a still image background.</li>
 * </ul>
 */
public class GfxXlet extends BaseXlet implements FocusListener, HActionListener, HItemListener, HTextListener,
        HAdjustmentListener, HScreenConfigurationListener, ResourceStatusListener {

    /**
     * Plain 24-point SansSerif, shared by the single-line and the multi-line entry.
     */
    private static final Font FONT = new Font("SansSerif", Font.PLAIN, 24);

    /**
     * Set only by widgets() or keys(), so it stays null for the screen scenario and for unknown
     * tags.
     */
    private HScene scene;

    public void startXlet() {
        runScenario();
    }

    /**
     * A tag that matches none of the three names does nothing here.
     */
    void scenario() throws Exception {
        if (tag.equals("widgets")) {
            widgets();
        } else if (tag.equals("keys")) {
            keys();
        } else if (tag.equals("screen")) {
            screen();
        }
    }

    public void destroyXlet(boolean unconditional) {
        if (scene != null) {
            HSceneFactory.getInstance().dispose(scene);
        }
    }

    /**
     * Fills a 60x40 ARGB bitmap with the colour, then draws a white outline from (2,2) to (57,37),
     * so the border sits 2 px inside each edge. The size matches the 60x40 bounds given to the
     * icon, animation and graphic buttons. The Graphics is disposed before the image is returned.
     */
    private static Image image(Color c) {
        BufferedImage i = new BufferedImage(60, 40, BufferedImage.TYPE_INT_ARGB);
        Graphics g = i.getGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 60, 40);
        g.setColor(Color.white);
        g.drawRect(2, 2, 55, 35);
        g.dispose();
        return i;
    }

    /**
     * Needs scene to be set first. The name given here is the one focusGained prints.
     */
    private Component add(Component c, String name) {
        c.setName(name);
        c.addFocusListener(this);
        scene.add(c);
        return c;
    }

    // --- widgets

    private void widgets() {
        // Dark blue fill behind all widgets; BACKGROUND_FILL makes the scene paint that colour
        // rather than stay transparent.
        scene = HSceneFactory.getInstance().getDefaultHScene();
        scene.setBackground(new Color(0, 0, 80));
        scene.setBackgroundMode(HScene.BACKGROUND_FILL);
        add(new HStaticText("static text", 400, 20, 300, 50), "static");
        add(new HIcon(image(Color.magenta), 400, 90, 60, 40), "icon");
        // Two frames, red and green, with delay 5, repeating forever; placed just right of the
        // icon at x 480.
        HAnimation anim = new HAnimation(new Image[] {image(Color.red), image(Color.green)}, 5, HAnimation.PLAY_REPEATING,
                HAnimation.REPEAT_INFINITE, 480, 90, 60, 40);
        add(anim, "animation");
        HTextButton button = new HTextButton("button", 20, 20, 300, 50);
        button.setActionCommand("button");
        HGraphicButton graphic = new HGraphicButton(image(Color.orange), 20, 80, 60, 40);
        graphic.setActionCommand("graphic");
        HToggleButton toggle = new HToggleButton(image(Color.cyan), 100, 80, 60, 40, false);
        toggle.setActionCommand("toggle");
        HListGroup list = new HListGroup(new HListElement[] {new HListElement("first"), new HListElement("second"),
            new HListElement("third")}, 20, 140, 300, 120);
        // Holds at most 8 characters, and setType limits input to digits.
        HSinglelineEntry entry = new HSinglelineEntry("", 20, 280, 300, 50, 8, FONT, Color.white);
        entry.setType(HSinglelineEntry.INPUT_NUMERIC);
        // Starts with two lines; its newline shows up as '|' in textChanged.
        HMultilineEntry multi = new HMultilineEntry("two\nlines", 20, 340, 300, 90, 40, FONT, Color.white);
        // Range 0 to 10 with initial value 5, laid out left to right; it gets its bounds
        // separately because this constructor takes none.
        HRangeValue range = new HRangeValue(HRangeValue.ORIENT_LEFT_TO_RIGHT, 0, 10, 5);
        range.setBounds(20, 450, 300, 40);
        // The range and the animation get fill mode so that they paint their own background.
        range.setBackgroundMode(HRangeValue.BACKGROUND_FILL);
        anim.setBackgroundMode(HAnimation.BACKGROUND_FILL);
        HText text = new HText("text", 400, 160, 300, 50);
        // The array order is the vertical focus chain, from the top button down to the text.
        HNavigable[] column = {button, graphic, toggle, list, entry, multi, range, text};
        String[] names = {"button", "graphic", "toggle", "list", "entry", "multi", "range", "text"};
        for (int i = 0; i < column.length; i++) {
            add((Component) column[i], names[i]);
            // The arguments are up, down, left and right. For i=0 the button gets up null and down
            // graphic; for i=7 the text gets up range and down null. Left and right stay null
            // everywhere, so focus moves only up and down the column.
            column[i].setFocusTraversal(i > 0 ? column[i - 1] : null, i + 1 < column.length ? column[i + 1] : null,
                    null, null);
        }
        button.addHActionListener(this);
        graphic.addHActionListener(this);
        toggle.addHActionListener(this);
        list.addItemListener(this);
        entry.addHTextListener(this);
        multi.addHTextListener(this);
        range.addAdjustmentListener(this);
        // The scene is shown before the focus request so that the button is on screen when it asks
        // for focus.
        scene.setVisible(true);
        anim.start();
        button.requestFocus();
        // Reports whether the animation runs right after start().
        out("shown animated=" + anim.isAnimated());
    }

    public void focusGained(FocusEvent e) {
        out("focus " + e.getComponent().getName());
    }

    /**
     * Only focus gains are reported.
     */
    public void focusLost(FocusEvent e) {
    }

    public void actionPerformed(ActionEvent e) {
        Object s = e.getSource();
        // For the toggle button the state after the press is appended, e.g. "action toggle
        // on=true".
        out("action " + e.getActionCommand() + (s instanceof HToggleButton ? " on="
                + ((HToggleButton) s).getSwitchableState() : ""));
    }

    public void selectionChanged(HItemEvent e) {
        int[] sel = ((HListGroup) e.getSource()).getSelectionIndices();
        // Only the first selected index is printed; a null selection prints "none".
        out("list selection " + (sel == null ? "none" : "" + sel[0]));
    }

    public void currentItemChanged(HItemEvent e) {
        out("list current " + ((HListGroup) e.getSource()).getCurrentIndex());
    }

    public void textChanged(HTextEvent e) {
        // HMultilineEntry extends HSinglelineEntry, so one cast serves both entries. Newlines
        // become '|' to keep each report on one line, e.g. 'two|lines'.
        HSinglelineEntry t = (HSinglelineEntry) e.getSource();
        out("text " + t.getName() + " " + e.getID() + " '" + t.getTextContent(HSinglelineEntry.NORMAL_STATE).replace('\n', '|')
                + "'");
    }

    public void caretMoved(HTextEvent e) {
        out("caret " + ((Component) e.getSource()).getName() + " " + ((HSinglelineEntry) e.getSource()).getCaretCharPosition());
    }

    public void valueChanged(HAdjustmentEvent e) {
        // The event id tells the kind of adjustment apart; the value read is the one after the
        // change.
        out("range " + e.getID() + " value " + ((HRangeValue) e.getSource()).getValue());
    }

    // --- keys

    private void keys() {
        // The same default scene as in widgets, here holding a single button.
        scene = HSceneFactory.getInstance().getDefaultHScene();
        HTextButton button = new HTextButton("keys", 40, 40, 240, 60);
        button.addKeyListener(new KeyAdapter() {
            // Each receiver keeps its own growing buffer, so every line repeats all codes so far,
            // e.g. after 37 and 38 it prints "awt keys 37 38".
            private final StringBuffer keys = new StringBuffer();

            public void keyPressed(KeyEvent e) {
                out("awt keys" + keys.append(' ').append(e.getKeyCode()));
            }
        });
        add(button, "button");
        scene.setVisible(true);
        button.requestFocus();
        EventManager em = EventManager.getInstance();
        // The shared listener has no resource client and asks for all four keys, 403 to 406.
        em.addUserEventListener(new Listener("shared"), repository(new int[] {403, 404, 405, 406}));
        // One client holds both exclusive reservations, so its requestRelease answer decides for
        // both.
        Client client = new Client("keys");
        // Prints the boolean result of the exclusive request for key 404.
        out("exclusive listener " + em.addUserEventListener(new Listener("exclusive"), client,
                repository(new int[] {404})));
        // Prints whether exclusive AWT access to key 405 was granted to the same client.
        out("exclusive awt " + em.addExclusiveAccessToAWTEvent(client, repository(new int[] {405})));
        out("ready");
    }

    /**
     * Builds a repository named "gfx" holding each listed key code once per entry.
     */
    private static UserEventRepository repository(int[] keys) {
        UserEventRepository r = new UserEventRepository("gfx");
        for (int i = 0; i < keys.length; i++) {
            r.addKey(keys[i]);
        }
        return r;
    }

    /**
     * Reports key presses under its name, accumulating codes like the AWT listener.
     */
    class Listener implements UserEventListener {
        final String name;

        private final StringBuffer keys = new StringBuffer();

        Listener(String name) {
            this.name = name;
        }

        public void userEventReceived(UserEvent e) {
            // Only presses are counted, so a press and its release add one code, not two.
            if (e.getType() == KeyEvent.KEY_PRESSED) {
                out(name + " keys" + keys.append(' ').append(e.getCode()));
            }
        }
    }

    /** A resource holder that keeps what it holds. */
    class Client implements ResourceClient {
        final String name;

        Client(String name) {
            this.name = name;
        }

        /**
         * Refuses every release request and logs the refusal, so a reservation held by this client
         * stays with it when another party asks.
         */
        public boolean requestRelease(ResourceProxy proxy, Object data) {
            out(name + " asked to release, keeps");
            return false;
        }

        /**
         * Nothing to clean up, since the holder keeps no state about the resource.
         */
        public void release(ResourceProxy proxy) {
        }

        public void notifyRelease(ResourceProxy proxy) {
        }
    }

    // --- screen

    private void screen() throws Exception {
        HScreen s = HScreen.getDefaultHScreen();
        out("devices video=" + s.getHVideoDevices().length + " graphics=" + s.getHGraphicsDevices().length
                + " background=" + s.getHBackgroundDevices().length);
        HGraphicsDevice g = s.getDefaultHGraphicsDevice();
        HGraphicsConfiguration[] gc = g.getConfigurations();
        // Prints the number of configurations and the current one as width x height.
        out("graphics configurations=" + gc.length + " current=" + size(g.getCurrentConfiguration()));
        HGraphicsConfigTemplate matte = new HGraphicsConfigTemplate();
        // A template that requires matte support, checked only against the current configuration.
        matte.setPreference(HGraphicsConfigTemplate.MATTE_SUPPORT, HGraphicsConfigTemplate.REQUIRED);
        out("matte required supported=" + matte.isConfigSupported(g.getCurrentConfiguration()));
        // Registered before the reserve and set calls so that their events reach report() and
        // statusChanged.
        g.addScreenConfigurationListener(this);
        g.addResourceStatusEventListener(this);
        Client keeper = new Client("keeper");
        // The keeper reserves first; the second reserve, by "other", finds the device held, and
        // keeper's requestRelease refuses. Both results are printed.
        out("reserve " + g.reserveDevice(keeper));
        out("reserve other " + g.reserveDevice(new Client("other")));
        HGraphicsConfiguration qhd = null;
        // There is no break, so if several configurations are 960 wide, the last one in the array
        // wins.
        for (int i = 0; i < gc.length; i++) {
            if (gc[i].getPixelResolution().width == 960) {
                qhd = gc[i];
            }
        }
        out("set graphics " + g.setGraphicsConfiguration(qhd));
        g.releaseDevice();

        // The background device follows the same order: pick a configuration, reserve, set, draw,
        // release.
        HBackgroundDevice b = s.getDefaultHBackgroundDevice();
        HBackgroundConfiguration[] bc = b.getConfigurations();
        HStillImageBackgroundConfiguration still = null;
        // Takes the first still-image configuration whose resolution equals the current background
        // resolution; the still == null test ends the loop at the first match.
        for (int i = 0; i < bc.length && still == null; i++) {
            if (bc[i] instanceof HStillImageBackgroundConfiguration
                    && bc[i].getPixelResolution().equals(b.getCurrentConfiguration().getPixelResolution())) {
                still = (HStillImageBackgroundConfiguration) bc[i];
            }
        }
        out("background configurations=" + bc.length + " still=" + (still != null));
        b.reserveDevice(keeper);
        out("set background " + b.setBackgroundConfiguration(still));
        still.setColor(new Color(10, 20, 30));
        // The image path is built from the bluray.vfs.root property plus the disc-relative path.
        still.displayImage(new HBackgroundImage(System.getProperty("bluray.vfs.root") + "/BDMV/AUXDATA/bg.jpg"));
        out("background shown");
        b.releaseDevice();
    }

    /**
     * Formats as width x height, e.g. "960x540".
     */
    private static String size(HScreenConfiguration c) {
        return c.getPixelResolution().width + "x" + c.getPixelResolution().height;
    }

    public void report(HScreenConfigurationEvent e) {
        // The source is cast to HGraphicsDevice because this listener is only registered on the
        // graphics device.
        out("configuration event " + size(((HGraphicsDevice) e.getSource()).getCurrentConfiguration()));
    }

    public void statusChanged(ResourceStatusEvent e) {
        out("device " + name(e));
    }
}
