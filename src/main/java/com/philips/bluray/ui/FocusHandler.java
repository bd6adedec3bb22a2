/*
 * Hands focus back to a component that lost it by becoming invisible. init registers a listener on
 * the current KeyboardFocusManager that remembers, through a weak reference, an old focus owner
 * that was hidden when focus went to nobody, and forgets it as soon as any component gains focus.
 * The component later calls notifyFocusHandler, which requests focus only if it is the remembered
 * one and nothing owns focus. destroy removes the listener that init installed.
 */
package com.philips.bluray.ui;

import com.philips.bluray.logger.Log;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

/**
 * Class which lets components regain the focus they lost while becoming
 * invisible
 */
public class FocusHandler {

    private static final String ENT_NAME = FocusHandler.class.getName();

    private final static boolean ENABLED = true;

    private final static boolean EXTRA_DEBUG_MESSAGES = false;

    /**
     * Weak, so a remembered component that is no longer referenced elsewhere can still be garbage
     * collected; it is read and written only through the synchronized getter and setter.
     */
    private static WeakReference componentToRegainFocusRef;

    private static PropertyChangeListener focusManagerListener;

    /**
     * Initialization of the focusManagerListener and installation of a
     * default focus traversal policy that never moves the focus
     */
    public synchronized static void init() {
        Log.info(ENT_NAME, "FocusHandler.init()");

        componentToRegainFocusRef = null;

        {
            KeyboardFocusManager keyboardFocusManager = KeyboardFocusManager
                    .getCurrentKeyboardFocusManager();
            // Only "focusOwner" changes matter: any non-null new owner cancels a pending regain,
            // so focus moving elsewhere is never taken back later.
            focusManagerListener = new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    if (ENABLED) {
                        String prop = e.getPropertyName();

                        if ("focusOwner".equals(prop)) {
                            Component newOwner = (Component) e.getNewValue();
                            Component oldOwner = (Component) e.getOldValue();
                            if (newOwner != null) {
                                setComponentToRegainFocus(null);
                            } else {
                                // Example: a focused button is hidden, AWT reports the owner
                                // changing from the button to null, and the button is not visible,
                                // so it is remembered; if the old owner is still visible, nothing
                                // is stored.
                                if (oldOwner != null && !oldOwner.isVisible()) {
                                    setComponentToRegainFocus(oldOwner);
                                }
                            }
                        }
                    }
                }
            };
            keyboardFocusManager.addPropertyChangeListener(focusManagerListener);
        }

        // Every query returns null, so default focus traversal finds no component to move to.
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .setDefaultFocusTraversalPolicy(
                        new FocusTraversalPolicy() {
                            public Component getComponentAfter(
                                    Container container, Component component) {
                                return null;
                            }

                            public Component getComponentBefore(
                                    Container container, Component component) {
                                return null;
                            }

                            public Component getDefaultComponent(
                                    Container container) {
                                return null;
                            }

                            public Component getFirstComponent(
                                    Container container) {
                                return null;
                            }

                            public Component getLastComponent(
                                    Container container) {
                                return null;
                            }
                        });
    }

    /**
     * Destroys the global focus manager listener
     */
    public synchronized static void destroy() {
        Log.info(ENT_NAME, "FocusHandler.destroy()");

        // Passing a null listener here does nothing, so calling destroy before init does not
        // throw.
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .removePropertyChangeListener(focusManagerListener);

        focusManagerListener = null;
    }

    /**
     * Callback function to request the focus for a component that should
     * regain it
     * 
     * @param component
     *            - the component that should get the focus
     */
    public static void notifyFocusHandler(Component component) {
        if (ENABLED) {
            // All three checks must pass, since requestFocus on a hidden, undisplayable or
            // unfocusable component cannot take focus.
            if (component.isVisible() && component.isDisplayable()
                    && component.isFocusable()) {
                // Does nothing if another component already has focus, so a component becoming
                // visible again never steals focus.
                if (KeyboardFocusManager.getCurrentKeyboardFocusManager()
                        .getFocusOwner() == null) {
                    if (component == getComponentToRegainFocus()) {
                        // Clears before requesting so that a repeated notify for the same
                        // component does not request focus a second time.
                        setComponentToRegainFocus(null);
                        component.requestFocus();
                    }
                }
            }
        }
    }

    /**
     * Get the default focus manager listener
     */
    public static PropertyChangeListener getFocusManagerListener() {
        return focusManagerListener;
    }

    private static void log(String txt) {
        Log.error(ENT_NAME, txt);
    }

    /**
     * Get the actual component which should receive the focus
     * 
     * @return the actual component that should receive the focus
     */
    private static synchronized Component getComponentToRegainFocus() {
        if (componentToRegainFocusRef == null) {
            return null;
        }

        Component component = (Component) componentToRegainFocusRef.get();
        if (component == null) {
            // The referent was collected, so the stale reference is dropped and the next call
            // returns early.
            componentToRegainFocusRef = null;
        }

        return component;
    }

    /**
     * Set the component that should receive the focus
     * 
     * @param component
     *            - the component that should receive the focus
     */
    private static synchronized void setComponentToRegainFocus(
            Component component) {
        // Passing null clears the pending regain.
        componentToRegainFocusRef = (component == null) ? null
                : new WeakReference(component);
    }
}
