package bdjtest.xlet;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.tv.xlet.XletContext;

import org.bluray.ti.DiscManager;
import org.bluray.ti.DiscStatusEvent;
import org.bluray.ti.DiscStatusListener;
import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;
import org.havi.ui.HTextButton;
import org.havi.ui.event.HActionListener;

/**
 * The xlet of the test discs; DiscBuilder puts it in the disc's jars. Its first argument names
 * the scenario, optionally with a label after a dot ("basic.A").
 * <p>
 * Scenario basic: startXlet shows the default HScene with one focused HTextButton and
 * reports the key, focus and action events the button gets, and the disc status events.
 */
public class TestXlet extends BaseXlet implements KeyListener, FocusListener, HActionListener, DiscStatusListener {

    private String scenario;

    private HScene scene;

    public void initXlet(XletContext context) {
        super.initXlet(context);
        scenario = (tag.indexOf('.') < 0) ? tag : tag.substring(0, tag.indexOf('.'));
        out("init loader=" + getClass().getClassLoader().getClass().getName());
        if (args.length > 1) {
            // A second argument keeps the xlet in initXlet until its application is gone.
            try {
                while (ctx.getXletProperty(XletContext.ARGS) != null) {
                    Thread.sleep(5);
                }
            } catch (Exception e) {
                out("init ends " + e);
            }
        }
    }

    public void startXlet() {
        out("start");
        if (scenario.equals("basic")) {
            DiscManager.getDiscManager().addDiscStatusEventListener(this);
            showButton();
        } else {
            out("unknown scenario " + scenario);
        }
    }

    public void pauseXlet() {
        out("pause");
    }

    public void destroyXlet(boolean unconditional) {
        out("destroy " + unconditional);
        if (scene != null) {
            scene.setVisible(false);
            HSceneFactory.getInstance().dispose(scene);
            scene = null;
        }
    }

    // --- basic

    private void showButton() {
        scene = HSceneFactory.getInstance().getDefaultHScene();
        HTextButton button = new HTextButton("OK", 40, 40, 240, 60);
        button.addKeyListener(this);
        button.addFocusListener(this);
        button.addHActionListener(this);
        scene.add(button);
        scene.setVisible(true);
        button.requestFocus();
        out("shown visible=" + scene.isVisible());
    }

    public void keyPressed(KeyEvent e) {
        out("key " + e.getKeyCode() + " pressed");
    }

    public void keyReleased(KeyEvent e) {
        out("key " + e.getKeyCode() + " released");
    }

    public void keyTyped(KeyEvent e) {
    }

    public void focusGained(FocusEvent e) {
        out("focus gained");
    }

    public void focusLost(FocusEvent e) {
        out("focus lost");
    }

    public void actionPerformed(ActionEvent e) {
        out("action " + e.getActionCommand());
    }

    public void receiveDiscStatusEvent(DiscStatusEvent e) {
        out("disc " + name(e));
    }
}
