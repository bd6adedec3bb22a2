/*
 * Builds a text component that can take focus. Every constructor ends in the ten-argument one,
 * which hands the normal text and geometry to HStaticText, stores the focus text for the two
 * focused states, installs the class-wide default look and then creates a FocusManager for this
 * instance. Every HNavigable method forwards to that manager, so move targets, focus sounds and
 * focus listeners are kept there and not in HText. The constructor reads the static default look
 * once, when the text is built.
 */
package org.havi.ui;

import java.awt.Color;
import java.awt.Font;

import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HFocusListener;

/**
 * A navigable HStaticText; the focused states may show their own text. Focus handling is done by
 * a FocusManager.
 */
public class HText extends HStaticText implements HNavigable {

    /**
     * Static and shared by every HText; each constructor passes whatever it holds at that moment
     * to setLook.
     */
    private static HTextLook defaultLook = new HTextLook();
    /**
     * Built last in the constructor with this text as its owner; all HNavigable calls below go to
     * it, so it holds the navigation and focus state of this component.
     */
    private FocusManager fm;

    public HText() {
        // Passes -1 for width and height, the not-given size, and nulls for font, colours and
        // layout manager.
        this(null, null, 0, 0, -1, -1, null, null, null, null);
    }

    public HText(String text) {
        // The one string is used as both normal and focus text, so gaining focus shows the same
        // words.
        this(text, text, 0, 0, -1, -1, null, null, null, null);
    }

    public HText(String text, int x, int y, int width, int height) {
        this(text, text, x, y, width, height, null, null, null, null);
    }

    public HText(String text, Font font, Color foreground, Color background, HTextLayoutManager tlm) {
        // Placed at (0,0) with width and height left at -1, the not-given size.
        this(text, text, 0, 0, -1, -1, font, foreground, background, tlm);
    }

    public HText(String text, int x, int y, int width, int height, Font font, Color foreground,
            Color background, HTextLayoutManager tlm) {
        this(text, text, x, y, width, height, font, foreground, background, tlm);
    }

    public HText(String textNormal, String textFocus) {
        this(textNormal, textFocus, 0, 0, -1, -1, null, null, null, null);
    }

    public HText(String textNormal, String textFocus, int x, int y, int width, int height) {
        this(textNormal, textFocus, x, y, width, height, null, null, null, null);
    }

    /**
     * textFocus is shown in the two focused states (129 and 133), textNormal in the others.
     */
    public HText(String textNormal, String textFocus, int x, int y, int width, int height, Font font,
            Color foreground, Color background, HTextLayoutManager tlm) {
        super(textNormal, x, y, width, height, font, foreground, background, tlm);
        // Only states 129 and 133 are written here; whatever the super call stored for the other
        // six states stays as it is.
        setTextContent(textFocus, FOCUSED_STATE);
        setTextContent(textFocus, DISABLED_FOCUSED_STATE);
        // setLook declares the checked HInvalidLookException, so the call needs a try even though
        // nothing is done when it is thrown.
        try {
            setLook(defaultLook);
        } catch (HInvalidLookException e) {
            // the default look is an HTextLook, which HStaticText accepts
        }
        // fm is null until this line, so an HNavigable method reached while the superclass
        // constructors run would find no manager.
        fm = new FocusManager(this);
    }

    public static HTextLook getDefaultLook() {
        return defaultLook;
    }

    /**
     * Only texts built afterwards get the new look.
     */
    public static void setDefaultLook(HTextLook look) {
        // Not checked for null; later constructors hand whatever is stored here to setLook.
        defaultLook = look;
    }

    /**
     * From here on each HNavigable method forwards its arguments and result to fm unchanged; HText
     * adds no logic of its own.
     */
    public void setMove(int keyCode, HNavigable target) {
        fm.setMove(keyCode, target);
    }

    public HNavigable getMove(int keyCode) {
        return fm.getMove(keyCode);
    }

    public void setFocusTraversal(HNavigable up, HNavigable down, HNavigable left, HNavigable right) {
        fm.setFocusTraversal(up, down, left, right);
    }

    public boolean isSelected() {
        return fm.isSelected();
    }

    public void setGainFocusSound(HSound sound) {
        fm.setGainFocusSound(sound);
    }

    public void setLoseFocusSound(HSound sound) {
        fm.setLoseFocusSound(sound);
    }

    public HSound getGainFocusSound() {
        return fm.getGainFocusSound();
    }

    public HSound getLoseFocusSound() {
        return fm.getLoseFocusSound();
    }

    public void addHFocusListener(HFocusListener l) {
        fm.addHFocusListener(l);
    }

    public void removeHFocusListener(HFocusListener l) {
        fm.removeHFocusListener(l);
    }

    public int[] getNavigationKeys() {
        return fm.getNavigationKeys();
    }

    /**
     * The event is passed to the manager with no handling in HText itself.
     */
    public void processHFocusEvent(HFocusEvent evt) {
        fm.processHFocusEvent(evt);
    }
}
