/*
 * Builds immutable binary trees of listeners so that one field can hold any number of them: an
 * empty chain is null, a single listener is itself, and more are nested nodes. Each event method
 * forwards to the left half and then the right, so when callers pass the existing chain as the
 * first argument, listeners hear events in the order they were added.
 */
package org.havi.ui;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.EventListener;

import org.havi.ui.event.HActionListener;
import org.havi.ui.event.HAdjustmentEvent;
import org.havi.ui.event.HAdjustmentListener;
import org.havi.ui.event.HFocusListener;
import org.havi.ui.event.HItemEvent;
import org.havi.ui.event.HItemListener;
import org.havi.ui.event.HKeyListener;
import org.havi.ui.event.HScreenLocationModifiedEvent;
import org.havi.ui.event.HScreenLocationModifiedListener;
import org.havi.ui.event.HTextEvent;
import org.havi.ui.event.HTextListener;

/**
 * Chains listeners the way AWTEventMulticaster does: a chain of one is the listener itself, an
 * empty chain is null, and each node passes every call to a and then to b.
 */
public class HEventMulticaster implements WindowListener, HFocusListener, HActionListener, HItemListener,
        HTextListener, HKeyListener, HAdjustmentListener, HScreenLocationModifiedListener {

    /**
     * Both halves are final, so a chain already handed to a dispatching caller never changes when
     * listeners are added or removed later; addInternal builds nodes only with both halves
     * non-null.
     */
    protected final EventListener a;
    protected final EventListener b;

    protected HEventMulticaster(EventListener a, EventListener b) {
        this.a = a;
        this.b = b;
    }

    /**
     * Removes the first occurrence of old from this node's subtree.
     */
    protected EventListener remove(EventListener old) {
        // The direct halves are checked first: removing L1 from node(L1, L2) returns L2 alone,
        // collapsing the node.
        if (old == a) {
            return b;
        }
        if (old == b) {
            return a;
        }
        // Otherwise both halves are searched; a half that is a plain listener other than old comes
        // back unchanged, and when both come back unchanged this node itself is returned, so
        // nothing is allocated.
        EventListener a2 = removeInternal(a, old);
        EventListener b2 = removeInternal(b, old);
        if (a2 == a && b2 == b) {
            return this;
        }
        // Only the path to the removed leaf is rebuilt: removing L2 from node(node(L1, L2), L3)
        // gives node(L1, L3), and addInternal drops a half that became null.
        return addInternal(a2, b2);
    }

    /**
     * A null half yields the other, so adding to an empty chain returns the listener itself and
     * adding null changes nothing; duplicates are not checked, so a listener added twice hears
     * each event twice.
     */
    protected static EventListener addInternal(EventListener a, EventListener b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return new HEventMulticaster(a, b);
    }

    /**
     * Returns null when l is old itself or already empty, descends into a node, and leaves any
     * other single listener as it is.
     */
    protected static EventListener removeInternal(EventListener l, EventListener old) {
        if (l == old || l == null) {
            return null;
        }
        if (l instanceof HEventMulticaster) {
            return ((HEventMulticaster) l).remove(old);
        }
        return l;
    }

    /**
     * The casts hold because the result is either a listener passed in through the same overload
     * or an HEventMulticaster, which implements each listener interface listed.
     */
    public static WindowListener add(WindowListener a, WindowListener b) {
        return (WindowListener) addInternal(a, b);
    }

    public static WindowListener remove(WindowListener l, WindowListener old) {
        return (WindowListener) removeInternal(l, old);
    }

    public static HFocusListener add(HFocusListener a, HFocusListener b) {
        return (HFocusListener) addInternal(a, b);
    }

    public static HFocusListener remove(HFocusListener l, HFocusListener old) {
        return (HFocusListener) removeInternal(l, old);
    }

    public static HActionListener add(HActionListener a, HActionListener b) {
        return (HActionListener) addInternal(a, b);
    }

    public static HActionListener remove(HActionListener l, HActionListener old) {
        return (HActionListener) removeInternal(l, old);
    }

    public static HItemListener add(HItemListener a, HItemListener b) {
        return (HItemListener) addInternal(a, b);
    }

    public static HItemListener remove(HItemListener l, HItemListener old) {
        return (HItemListener) removeInternal(l, old);
    }

    public static HTextListener add(HTextListener a, HTextListener b) {
        return (HTextListener) addInternal(a, b);
    }

    public static HTextListener remove(HTextListener l, HTextListener old) {
        return (HTextListener) removeInternal(l, old);
    }

    public static HKeyListener add(HKeyListener a, HKeyListener b) {
        return (HKeyListener) addInternal(a, b);
    }

    public static HKeyListener remove(HKeyListener l, HKeyListener old) {
        return (HKeyListener) removeInternal(l, old);
    }

    public static HAdjustmentListener add(HAdjustmentListener a, HAdjustmentListener b) {
        return (HAdjustmentListener) addInternal(a, b);
    }

    public static HAdjustmentListener remove(HAdjustmentListener l, HAdjustmentListener old) {
        return (HAdjustmentListener) removeInternal(l, old);
    }

    public static HScreenLocationModifiedListener add(HScreenLocationModifiedListener a, HScreenLocationModifiedListener b) {
        return (HScreenLocationModifiedListener) addInternal(a, b);
    }

    public static HScreenLocationModifiedListener remove(HScreenLocationModifiedListener l, HScreenLocationModifiedListener old) {
        return (HScreenLocationModifiedListener) removeInternal(l, old);
    }

    /**
     * Each event method casts both halves to its own interface, so a chain must hold only
     * listeners of the kind it is called as, or the cast throws ClassCastException; a listener
     * that throws also stops those after it.
     */
    public void windowOpened(WindowEvent e) {
        ((WindowListener) a).windowOpened(e);
        ((WindowListener) b).windowOpened(e);
    }

    public void windowClosing(WindowEvent e) {
        ((WindowListener) a).windowClosing(e);
        ((WindowListener) b).windowClosing(e);
    }

    public void windowClosed(WindowEvent e) {
        ((WindowListener) a).windowClosed(e);
        ((WindowListener) b).windowClosed(e);
    }

    public void windowIconified(WindowEvent e) {
        ((WindowListener) a).windowIconified(e);
        ((WindowListener) b).windowIconified(e);
    }

    public void windowDeiconified(WindowEvent e) {
        ((WindowListener) a).windowDeiconified(e);
        ((WindowListener) b).windowDeiconified(e);
    }

    public void windowActivated(WindowEvent e) {
        ((WindowListener) a).windowActivated(e);
        ((WindowListener) b).windowActivated(e);
    }

    public void windowDeactivated(WindowEvent e) {
        ((WindowListener) a).windowDeactivated(e);
        ((WindowListener) b).windowDeactivated(e);
    }

    public void focusGained(FocusEvent e) {
        ((HFocusListener) a).focusGained(e);
        ((HFocusListener) b).focusGained(e);
    }

    public void focusLost(FocusEvent e) {
        ((HFocusListener) a).focusLost(e);
        ((HFocusListener) b).focusLost(e);
    }

    public void actionPerformed(ActionEvent e) {
        ((HActionListener) a).actionPerformed(e);
        ((HActionListener) b).actionPerformed(e);
    }

    public void selectionChanged(HItemEvent e) {
        ((HItemListener) a).selectionChanged(e);
        ((HItemListener) b).selectionChanged(e);
    }

    public void currentItemChanged(HItemEvent e) {
        ((HItemListener) a).currentItemChanged(e);
        ((HItemListener) b).currentItemChanged(e);
    }

    public void textChanged(HTextEvent e) {
        ((HTextListener) a).textChanged(e);
        ((HTextListener) b).textChanged(e);
    }

    public void caretMoved(HTextEvent e) {
        ((HTextListener) a).caretMoved(e);
        ((HTextListener) b).caretMoved(e);
    }

    /**
     * Nothing checks isConsumed, so consuming a key in one listener does not keep it from the
     * later ones.
     */
    public void keyTyped(KeyEvent e) {
        ((HKeyListener) a).keyTyped(e);
        ((HKeyListener) b).keyTyped(e);
    }

    public void keyPressed(KeyEvent e) {
        ((HKeyListener) a).keyPressed(e);
        ((HKeyListener) b).keyPressed(e);
    }

    public void keyReleased(KeyEvent e) {
        ((HKeyListener) a).keyReleased(e);
        ((HKeyListener) b).keyReleased(e);
    }

    public void valueChanged(HAdjustmentEvent e) {
        ((HAdjustmentListener) a).valueChanged(e);
        ((HAdjustmentListener) b).valueChanged(e);
    }

    /**
     * A tree of n listeners is at most n - 1 nodes deep, which bounds the nested calls each report
     * goes through.
     */
    public void report(HScreenLocationModifiedEvent e) {
        ((HScreenLocationModifiedListener) a).report(e);
        ((HScreenLocationModifiedListener) b).report(e);
    }
}
