package org.havi.ui;

import com.philips.bluray.ui.FocusHandler;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import org.dvb.ui.TestOpacity;
import org.havi.ui.event.HActionEvent;
import org.havi.ui.event.HAdjustmentEvent;
import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HItemEvent;
import org.havi.ui.event.HKeyEvent;
import org.havi.ui.event.HTextEvent;

/**
 * Base of the HAVi components. It turns the AWT key and focus events that reach a component into
 * the HAVi calls of the interfaces the component implements:
 * <ul>
 * <li>focus gained/lost: processHFocusEvent of an HNavigable;</li>
 * <li>a pressed key that is a shortcut of the enclosing HScene actions that shortcut's component;</li>
 * <li>OK (VK_ENTER): processHActionEvent of an HActionable; on an HTextValue it starts or ends
 * edit mode, on an HItemValue it toggles the current item (or enters selection mode), on an
 * HAdjustmentValue it enters or leaves adjust mode;</li>
 * <li>arrow and page keys: while a text entry edits they move the caret, while a list is in
 * selection mode the keys along its orientation move the current item and page up/down scroll,
 * while a range is in adjust mode the keys along its orientation adjust it; a key that changes
 * nothing there, and any other arrow key, moves the focus along getMove(keyCode);</li>
 * <li>other keys of an HKeyboardInputPreferred go to processHKeyEvent.</li>
 * </ul>
 * On other components the AWT key listeners see each key first, and a consumed key gets no HAVi
 * handling; on keyboard components they hear, through processHKeyEvent, the keys not used above.
 */
public abstract class HComponent extends Component implements HMatteLayer, TestOpacity {

    protected HComponent() {
        enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK);
    }

    protected HComponent(int x, int y, int width, int height) {
        this();
        setBounds(x, y, width, height);
    }

    /**
     * Mattes are not supported, so this always throws.
     */
    public void setMatte(HMatte m) throws HMatteException {
        throw new HMatteException("Mattes are not supported");
    }

    public HMatte getMatte() {
        return null;
    }

    public boolean isDoubleBuffered() {
        return false;
    }

    public boolean isOpaque() {
        return false;
    }

    /**
     * Showing the component lets it take back the focus it lost when it was hidden.
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            FocusHandler.notifyFocusHandler(this);
        }
    }

    protected void processEvent(AWTEvent evt) {
        if (evt instanceof KeyEvent) {
            KeyEvent ke = (KeyEvent) evt;
            if (this instanceof HKeyboardInputPreferred) {
                // processHKeyEvent passes the event on to the key listeners itself
                if (ke.getID() != KeyEvent.KEY_PRESSED || !processKey(ke.getKeyCode())) {
                    ((HKeyboardInputPreferred) this).processHKeyEvent(toHKeyEvent(ke));
                }
            } else {
                super.processEvent(evt);
                if (ke.getID() == KeyEvent.KEY_PRESSED && !ke.isConsumed()) {
                    processKey(ke.getKeyCode());
                }
            }
        } else {
            super.processEvent(evt);
            if (evt instanceof HFocusEvent && this instanceof HNavigable) {
                ((HNavigable) this).processHFocusEvent((HFocusEvent) evt);
            } else if (evt instanceof FocusEvent && this instanceof HNavigable
                    && (evt.getID() == FocusEvent.FOCUS_GAINED || evt.getID() == FocusEvent.FOCUS_LOST)) {
                ((HNavigable) this).processHFocusEvent(new HFocusEvent(this, evt.getID()));
            }
        }
    }

    /**
     * Remote keys of the number row carry no character; the key code stands for it then.
     */
    private HKeyEvent toHKeyEvent(KeyEvent ke) {
        if (ke instanceof HKeyEvent) {
            return (HKeyEvent) ke;
        }
        if (ke.getKeyChar() == KeyEvent.CHAR_UNDEFINED && ke.getID() != KeyEvent.KEY_TYPED) {
            return new HKeyEvent(this, ke.getID(), ke.getWhen(), ke.getModifiers(), ke.getKeyCode());
        }
        return new HKeyEvent(this, ke.getID(), ke.getWhen(), ke.getModifiers(), ke.getKeyCode(), ke.getKeyChar());
    }

    /**
     * Handles a pressed key as described in the class comment. Returns false when the key is
     * left to processHKeyEvent.
     */
    private boolean processKey(int code) {
        HScene scene = getScene();
        if (scene != null && scene.isEnableShortcuts()) {
            HActionable target = scene.getShortcutComponent(code);
            if (target != null) {
                target.processHActionEvent(new HActionEvent(target, HActionEvent.ACTION_PERFORMED, target.getActionCommand()));
                return true;
            }
        }
        if (!(this instanceof HNavigable)) {
            return false;
        }
        HNavigable nav = (HNavigable) this;
        int before = position();
        boolean used = false;
        if (this instanceof HKeyboardInputPreferred) {
            used = processEditKey(code);
        } else if (this instanceof HItemValue) {
            used = processItemKey(code);
        } else if (this instanceof HAdjustmentValue) {
            used = processAdjustKey(code);
        } else if (this instanceof HActionable && code == KeyEvent.VK_ENTER) {
            HActionable a = (HActionable) this;
            a.processHActionEvent(new HActionEvent(a, HActionEvent.ACTION_PERFORMED, a.getActionCommand()));
            return true;
        }
        if (used && (code == KeyEvent.VK_ENTER || position() != before || nav.getMove(code) == null)) {
            return true;
        }
        if (nav.getMove(code) != null) {
            nav.processHFocusEvent(new HFocusEvent(this, HFocusEvent.FOCUS_TRANSFER, code));
            return true;
        }
        return used || isArrow(code);
    }

    private boolean processEditKey(int code) {
        HKeyboardInputPreferred k = (HKeyboardInputPreferred) this;
        int id = -1;
        if (code == KeyEvent.VK_ENTER) {
            id = k.getEditMode() ? HTextEvent.TEXT_END_CHANGE : HTextEvent.TEXT_START_CHANGE;
        } else if (k.getEditMode()) {
            switch (code) {
            case KeyEvent.VK_LEFT:
                id = HTextEvent.CARET_PREV_CHAR;
                break;
            case KeyEvent.VK_RIGHT:
                id = HTextEvent.CARET_NEXT_CHAR;
                break;
            case KeyEvent.VK_UP:
                id = HTextEvent.CARET_PREV_LINE;
                break;
            case KeyEvent.VK_DOWN:
                id = HTextEvent.CARET_NEXT_LINE;
                break;
            case KeyEvent.VK_PAGE_UP:
                id = HTextEvent.CARET_PREV_PAGE;
                break;
            case KeyEvent.VK_PAGE_DOWN:
                id = HTextEvent.CARET_NEXT_PAGE;
                break;
            }
        }
        if (id == -1) {
            return false;
        }
        k.processHTextEvent(new HTextEvent(k, id));
        return true;
    }

    private boolean processItemKey(int code) {
        HItemValue item = (HItemValue) this;
        int id = -1;
        if (code == KeyEvent.VK_ENTER) {
            id = item.getSelectionMode() ? HItemEvent.ITEM_TOGGLE_SELECTED : HItemEvent.ITEM_START_CHANGE;
        } else if (item.getSelectionMode()) {
            if (code == KeyEvent.VK_PAGE_DOWN) {
                id = HItemEvent.SCROLL_PAGE_MORE;
            } else if (code == KeyEvent.VK_PAGE_UP) {
                id = HItemEvent.SCROLL_PAGE_LESS;
            } else {
                int dir = direction(item.getOrientation(), code);
                if (dir != 0) {
                    id = dir > 0 ? HItemEvent.ITEM_SET_NEXT : HItemEvent.ITEM_SET_PREVIOUS;
                }
            }
        }
        if (id == -1) {
            return false;
        }
        item.processHItemEvent(new HItemEvent(item, id, null));
        return true;
    }

    private boolean processAdjustKey(int code) {
        HAdjustmentValue adj = (HAdjustmentValue) this;
        int id = -1;
        if (code == KeyEvent.VK_ENTER) {
            id = adj.getAdjustMode() ? HAdjustmentEvent.ADJUST_END_CHANGE : HAdjustmentEvent.ADJUST_START_CHANGE;
        } else if (adj.getAdjustMode()) {
            if (code == KeyEvent.VK_PAGE_UP) {
                id = HAdjustmentEvent.ADJUST_PAGE_MORE;
            } else if (code == KeyEvent.VK_PAGE_DOWN) {
                id = HAdjustmentEvent.ADJUST_PAGE_LESS;
            } else {
                int dir = direction(adj.getOrientation(), code);
                if (dir != 0) {
                    id = dir > 0 ? HAdjustmentEvent.ADJUST_MORE : HAdjustmentEvent.ADJUST_LESS;
                }
            }
        }
        if (id == -1) {
            return false;
        }
        adj.processHAdjustmentEvent(new HAdjustmentEvent(adj, id));
        return true;
    }

    /**
     * Returns 1 for the arrow key pointing along the orientation, -1 for the one against it, and
     * 0 for the other keys.
     */
    private static int direction(int orientation, int code) {
        switch (orientation) {
        case HOrientable.ORIENT_LEFT_TO_RIGHT:
            return code == KeyEvent.VK_RIGHT ? 1 : (code == KeyEvent.VK_LEFT ? -1 : 0);
        case HOrientable.ORIENT_RIGHT_TO_LEFT:
            return code == KeyEvent.VK_LEFT ? 1 : (code == KeyEvent.VK_RIGHT ? -1 : 0);
        case HOrientable.ORIENT_TOP_TO_BOTTOM:
            return code == KeyEvent.VK_DOWN ? 1 : (code == KeyEvent.VK_UP ? -1 : 0);
        case HOrientable.ORIENT_BOTTOM_TO_TOP:
            return code == KeyEvent.VK_UP ? 1 : (code == KeyEvent.VK_DOWN ? -1 : 0);
        default:
            return 0;
        }
    }

    private static boolean isArrow(int code) {
        return code >= KeyEvent.VK_LEFT && code <= KeyEvent.VK_DOWN;
    }

    /**
     * The caret, current item or value of this component, to tell whether a key moved it.
     */
    private int position() {
        if (this instanceof HSinglelineEntry) {
            return ((HSinglelineEntry) this).getCaretCharPosition();
        }
        if (this instanceof HListGroup) {
            return ((HListGroup) this).getCurrentIndex();
        }
        if (this instanceof HStaticRange) {
            return ((HStaticRange) this).getValue();
        }
        return 0;
    }

    private HScene getScene() {
        Container c = getParent();
        while (c != null && !(c instanceof HScene)) {
            c = c.getParent();
        }
        return (HScene) c;
    }
}
