package org.havi.ui;

import com.philips.bluray.application.util.SupportedKeys;
import com.philips.bluray.logger.Log;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.havi.ui.event.HEventGroup;

/**
 * The class HScene represents the top-level AWT container for the OCAP-enabled
 * HAVi level 1 application.
 */
public class HScene extends Container implements HComponentOrdering
{
    private final String ENTNAME = getClass().getName();

    /** Use no tiling image. */
    public static final int IMAGE_NONE = 0;
    /**
     * Use the given image stretched to match the size of the scene. The aspect
     * ratio of the icon is not preserved.
     */
    public static final int IMAGE_STRETCH = 1;
    /**
     * Use the given image in the centre of the scene at its own size and
     * aspect-ratio.
     */
    public static final int IMAGE_CENTER = 2;
    /**
     * Use the given image as a tiling image that fills the entire scene.
     */
    public static final int IMAGE_TILE = 3;

    /** Do not fill the background with the currently-set background colour. */
    public static final int NO_BACKGROUND_FILL = 0;
    /**
     * Fill the background with the currently-set background colour (or
     * partially-transparent colour for transparent scenes).
     */
    public static final int BACKGROUND_FILL = 1;

    /**
     * contains the bakcground mode.
     * <ul>
     * <li>BACKGROUND_FILL</li>
     * <li>NO_BACKGROUND_FILL</li>
     * </ul>
     */
    private int backgroundMode = NO_BACKGROUND_FILL;

    /** The background image. */
    private Image backgroundImage = null;

    private Map shortcuts = null;
    private boolean enableShortcuts = true;
    private HEventGroup keycodes = null;
    private WindowListener windowListener;

    /**
     * Construct an HScene.
     */
    protected HScene()
    {
        // Each scene starts with every key reported as supported in its key event group.
        // setKeyEvents can later replace that group, including with null.
        shortcuts = new HashMap();
        keycodes = new HEventGroup();
        int[] keys = SupportedKeys.getSupportedKeys();
        for (int i = 0; i < keys.length; ++i)
        {
            keycodes.addKey(keys[i]);
        }

        Log.debug(ENTNAME, "HScene constructed");
    }

    /**
     * Shows or hide this scene based on the value of b. Same as show().
     * 
     * @param b
     *            true to show this scene
     * @see HScene#show() HScene#show()
     */
    public void setVisible(boolean b)
    {
        // Showing goes through show(), so subclasses that override show() also see
        // setVisible(true). Hiding repaints so the area the scene covered is redrawn.
        if (b)
        {
            show();
        }
        else
        {
            super.setVisible(b);
            repaint();
        }
    }

    /**
     * Determines whether this scene is visible.
     * 
     * @see HScene#setVisible(boolean) HScene#setVisible(boolean)
     */
    public boolean isVisible()
    {
        return super.isVisible();
    }

    /**
     * Paints this Scene.
     */
    public void paint(Graphics g)
    {
        // set the background color with SRC mode
        // so the transparent rectangles are shown
        Graphics2D g2d = (Graphics2D) g;
        // Src replaces the destination pixels, alpha included, instead of blending over them. A
        // background with alpha 0 therefore clears the clip area to transparent. SrcOver would
        // leave the old pixels visible.
        Composite alpha = g2d.getComposite();
        g2d.setComposite(AlphaComposite.Src);

        Color color = g2d.getColor();
        Rectangle cliprec = g2d.getClipBounds();
        g2d.setColor(getBackground());

        Log.debug(ENTNAME, "Executing Hscene.paint(), x=" + cliprec.x + ", y=" + cliprec.y + ", w=" + cliprec.width + ", h=" + cliprec.height + ", bgColor=" + getBackground());

        // Only the clip rectangle is filled. A repaint of a sub-area does not clear the rest of
        // the scene.
        g2d.fillRect(cliprec.x, cliprec.y, cliprec.width, cliprec.height);

        // The caller's colour and composite are restored before the children paint. Otherwise
        // every child would draw in Src mode with the background colour.
        g2d.setColor(color);
        g2d.setComposite(alpha);

        super.paint(g);
    }

    /**
     * Returns a value indicating whether or not the background should be
     * filled. Possible values are:
     * <ul>
     * <li>BACKGROUND_FILL - fill the background of the HScene with the current
     * background colour.</li>
     * <li>NO_BACKGROUND_FILL - do not fill the background of the HScene with
     * the current background color.</li>
     * </ul>
     * 
     * @return a value indicating whether or not the background should be
     *         filled.
     */
    public int getBackgroundMode()
    {
        return backgroundMode;
    }

    /**
     * Sets a value indicating whether or not the background should be filled.
     * In this specification the value need only be set and stored for
     * retrieval. The only recognized values of this attribute are:
     * <ul>
     * <li>BACKGROUND_FILL - fill the background of the HScene with the current
     * background color.</li>
     * <li>NO_BACKGROUND_FILL - do not fill the background of the HScene with
     * the current background color.</li>
     * </ul>
     * 
     * @param bgmode
     *            indicating whether or not the background should be filled.
     * @exception IllegalArgumentException
     *                if bgmode is not one of the recognized values.
     */
    public void setBackgroundMode(int bgmode)
    {
        if (bgmode != NO_BACKGROUND_FILL && bgmode != BACKGROUND_FILL)
        {
            throw new IllegalArgumentException("Unsupported mode :" + bgmode);
        }

        // Within this class the stored mode only affects isOpaque(). paint() fills the clip area
        // in either mode.
        backgroundMode = bgmode;

        repaint();
    }

    /**
     * Sets the background image to be used when painting this HScene.
     * 
     * @param img
     *            the new background image.
     * @see #getBackgroundImage
     */
    public void setBackgroundImage(Image img)
    {

        backgroundImage = img;
    }

    /**
     * Gets the background image that is currently used to paint this HScene.
     * 
     * @return the background image.
     * @see #setBackgroundImage
     */
    public Image getBackgroundImage()
    {
        return backgroundImage;
    }

    /**
     * This scene only supports onscreen rendering.
     */
    public boolean setRenderMode(int renderMode)
    {
        boolean ret = false;
        // Only render mode 0 is accepted, and every other value reports failure.
        if (renderMode == 0)
        {
            ret = true;
        }
        return ret;
    }

    /**
     * Returns zero, indicating that only onscreen rendering is supported by
     * this scene.
     * 
     * @return zero.
     */
    public int getRenderMode()
    {
        return 0;
    }

    /**
     * Returns true if double buffering is being used, false if double
     * buffering is not being used.
     * 
     * @return true if double buffering is being used.
     */
    public boolean isDoubleBuffered()
    {
        return true;
    }

    /**
     * Returns true if the component paints every pixel within its rectangular
     * bounds.
     * 
     * @return true if the component paints every pixel within its rectangular
     *         bounds.
     */
    public boolean isOpaque()
    {
        boolean opaque = false;
        if (backgroundMode == BACKGROUND_FILL)
        {
            Color bg = getBackground();
            if (bg != null)
            {
                opaque = (bg.getAlpha() == 255);
            }
        }
        return opaque;
    }

    /**
     * Special add method. Inserts the specified component into the scene
     * immediately before the specified sibling.
     * <p>
     * The child component is added as the lowest item in the z-order of all
     * components between the specified component and the scene.
     * <p>
     * If the OCAP application set parent to be an HContainer, the request is
     * ignored.
     * 
     * @param componentToAdd -
     *            the child component being added.
     * @param sibling -
     *            the component which will be directly beneath componentToAdd
     *            when the operation is complete. This component must already
     *            be contained in the scene.
     * @return The component that has been added, or null if the component was
     *         not dded.
     * @see java.awt.Container#add(java.awt.Component)
     * @see #addAfter
     * @see #pushBehind
     * @see #popInFrontOf
     */
    public Component addBefore(Component componentToAdd, Component sibling)
    {
        // Index 0 is the top of the z-order, so inserting at the sibling's index places the
        // component directly above the sibling. A component that is already a child is moved
        // rather than added twice.
        if (sibling == null || componentToAdd == null)
        {
            return null;
        }

        // get index to sibling
        int sindex = getComponentIndex(sibling);
        if (sindex == -1)
        {
            return null;
        }

        // check equality
        if (sibling == componentToAdd)
        {
            // Adding a component before itself counts as success without any change.
            return sibling;
        }

        // check component
        int cindex = getComponentIndex(componentToAdd);
        if (cindex == -1)
        {
            // Add in the container right now
            add(componentToAdd, sindex);
        }
        else
        {
            moveComponent(cindex, sindex);
        }
        return componentToAdd;
    }

    /**
     * Special add method. Inserts the specified component into the scene
     * immediately after the specified sibling.
     * <p>
     * The child component is added as the highest item in the z-order of
     * components below the specified component in the scene.
     * <p>
     * If the application attempts to set the parent to be an HContainer, the
     * request is ignored.
     * 
     * @param componentToAdd -
     *            the child component being added.
     * @param sibling -
     *            the component which will be directly underneath the
     *            componentToAdd when the operation is complete. This component
     *            must already be contained in the scene.
     * @return The component that has been added, or null if the component was
     *         not added.
     * @see java.awt.Container#add(java.awt.Component)
     * @see #addBefore
     * @see #pushBehind
     * @see #popInFrontOf
     */
    public Component addAfter(Component componentToAdd, Component sibling)
    {
        if (sibling == null || componentToAdd == null)
        {
            return null;
        }

        // get index to sibling
        int sindex = getComponentIndex(sibling);
        if (sindex == -1)
        {
            return null;
        }
        // check equality
        if (sibling == componentToAdd)
        {
            return sibling;
        }

        // check component
        int cindex = getComponentIndex(componentToAdd);
        if (cindex == -1)
        {
            // Add in the container right now
            if (sindex == getComponentCount() - 1)
            {
                add(componentToAdd, -1);// Append at the end of the container
            }
            else
            {
                add(componentToAdd, sindex + 1);
            }
            return componentToAdd;
        }
        else
        {
            if (sindex == getComponentCount() - 1)
            {
                moveComponent(cindex, -1);// Append at the end
                // of the container
            }
            else
            {
                moveComponent(cindex, sindex + 1);
            }
            return componentToAdd;
        }
    }

    /**
     * Special add method.
     * <p>
     * The specified component is moved to the top of the z-order of all
     * components.
     * 
     * @param component -
     *            the component which will be raised to the top of the
     *            component z-order.
     * @return true if the operation was successful.
     * @see #addBefore
     * @see #addAfter
     * @see #pushToBack
     * @see #pushBehind
     * @see #pop
     * @see #popInFrontOf
     */
    public boolean popToFront(Component component)
    {
        if (component == null)
        {
            return false;
        }

        int index = getComponentIndex(component);
        if (index == -1)
        {
            return false;
        }
        // Index 0 is painted last, which puts the component on top.
        moveComponent(index, 0);
        return true;
    }

    /**
     * Special add method.
     * <p>
     * The specified component is moved to the bottom of the z-order of all
     * components.
     * 
     * @param component -
     *            the component which will be moved to the bottom of the
     *            component z-order.
     * @return true if the operation was successful.
     * @see #addBefore
     * @see #addAfter
     * @see #popToFront
     * @see #pushBehind
     * @see #pop
     * @see #popInFrontOf
     */
    public boolean pushToBack(Component component)
    {
        if (component == null)
        {
            return false;
        }

        int index = getComponentIndex(component);
        if (index == -1)
        {
            return false;
        }
        // -1 appends the component, which places it at the bottom of the z-order.
        moveComponent(index, -1);
        return true;
    }

    /**
     * Special add method.
     * <p>
     * The specified component is moved one place up in the Z-order.
     * 
     * @param component -
     *            the component which will be moved up in the component z-order.
     * @return true if the operation was successful.
     * @see #addBefore
     * @see #addAfter
     * @see #popToFront
     * @see #pushToBack
     * @see #pushBehind
     * @see #popInFrontOf
     * @see #push
     */
    public boolean pop(Component component)
    {
        if (component == null)
        {
            return false;
        }

        int index = getComponentIndex(component);
        if (index == -1)
        {
            return false;
        }

        // Check if it's the head of the container
        if (index == 0)
        {
            return true;
        }
        // For example, index 3 moves to 2, one step toward the top.
        moveComponent(index, index - 1);
        return true;
    }

    /**
     * Special add method.
     * <p>
     * The specified component is moved one place down in the Z-order.
     * 
     * @param component -
     *            the component which will be moved down in the component
     *            Z-order
     * @return true if the operation was successful.
     * @see #addBefore
     * @see #addAfter
     * @see #popToFront
     * @see #pushToBack
     * @see #pushBehind
     * @see #pop
     * @see #popInFrontOf
     */
    public boolean push(Component component)
    {
        if (component == null)
        {
            return false;
        }

        int index = getComponentIndex(component);
        if (index == -1)
        {
            return false;
        }
        int cnt = getComponentCount();

        // Check if it's already at the end of the container
        if (cnt == index - 1)
        {
            return true;
        }

        // Check if it's next to the end of the container
        if (cnt == index + 2)
        {
            moveComponent(index, -1);
        }
        else
        {
            // For example, index 1 is moved before the child at 3, which leaves it at 2, one step
            // down.
            moveComponent(index, index + 2);
        }
        return true;
    }

    /**
     * Special add method.
     * <p>
     * The specified component is moved immediately in front of another
     * component.
     * 
     * @param move -
     *            the component that will be above behind after
     *            the operation is complete.
     * @param behind -
     *            the component that will be immediately below move
     *            when the operation is complete.
     * @return true if the operation was successful.
     * @see #addBefore
     * @see #addAfter
     * @see #popToFront
     * @see #pushToBack
     * @see #pushBehind
     * @see #pop
     * @see #push
     */
    public boolean popInFrontOf(Component move, Component behind)
    {
        if (move == null || behind == null)
        {
            return false;
        }
        int moveIndex = getComponentIndex(move);
        int behindIndex = getComponentIndex(behind);

        // Both components must already be direct children. A call with the same component twice
        // succeeds without a move.
        if (moveIndex == -1 || behindIndex == -1)
        {
            return false;
        }

        if (move.equals(behind))
        {
            return true;
        }

        moveComponent(moveIndex, behindIndex);
        return true;
    }

    /**
     * Special add method.
     * <p>
     * The specified component is moved down immediately behind another
     * component.
     * 
     * @param move -
     *            the component that will be below front after
     *            the operation is complete.
     * @param front -
     *            the component that will be immediately above move
     *            when the operation is complete.
     * @return true if the operation was successful.
     * @see #addBefore
     * @see #addAfter
     * @see #popToFront
     * @see #pushToBack
     * @see #pop
     * @see #popInFrontOf
     * @see #push
     */
    public boolean pushBehind(Component move, Component front)
    {
        if (move == null || front == null)
        {
            return false;
        }
        int moveIndex = getComponentIndex(move);
        int frontIndex = getComponentIndex(front);

        if (moveIndex == -1 || frontIndex == -1)
        {
            return false;
        }

        if (move.equals(front))
        {
            return true;
        }

        // Check if it's at the end of the container
        if (getComponentCount() == frontIndex + 1)
        {
            moveComponent(moveIndex, -1);
        }
        else
        {
            moveComponent(moveIndex, frontIndex + 1);
        }

        return true;
    }

    /**
     * Adds the specified window listener to receive window events from this
     * window. If listener is null, no exception is thrown and no action is
     * performed.
     * 
     * @param l
     *            the window listener.
     */
    public void addWindowListener(WindowListener l)
    {
        if (l != null)
        {
            // Listeners are chained through the multicaster. A single field holds any number of
            // them, and it is null when none are registered.
            windowListener = HEventMulticaster.add(windowListener, l);
        }
    }

    /**
     * Removes the specified window listener so that it no longer receives
     * window events from this window. This method performs no function, nor
     * does it throw an exception, if the listener specified by the argument was
     * not previously added to this component. If listener is null, no
     * exception is thrown and no action is performed.
     * 
     * @param l
     *            the window listener.
     */
    public void removeWindowListener(WindowListener l)
    {
        if (l != null)
        {
            windowListener = HEventMulticaster.remove(windowListener, l);
        }
    }

    /**
     * Processes window events occurring on this window by dispatching them to
     * any registered listener objects. This method is not called unless window
     * events are enabled for this component. Window events are enabled when a
     * listener is registered on this component, or a window event mask is set
     * by a subclass. processEvent is called by the processEvent method of
     * Component.
     */
    protected void processWindowEvent(WindowEvent e)
    {
        // Nothing is dispatched while no listener is registered. Event IDs outside the window set
        // are ignored.
        if (windowListener != null)
        {
            switch (e.getID())
            {
            case WindowEvent.WINDOW_OPENED:
                windowListener.windowOpened(e);
                break;
            case WindowEvent.WINDOW_CLOSING:
                windowListener.windowClosing(e);
                break;
            case WindowEvent.WINDOW_CLOSED:
                windowListener.windowClosed(e);
                break;
            case WindowEvent.WINDOW_ICONIFIED:
                windowListener.windowIconified(e);
                break;
            case WindowEvent.WINDOW_DEICONIFIED:
                windowListener.windowDeiconified(e);
                break;
            case WindowEvent.WINDOW_ACTIVATED:
                windowListener.windowActivated(e);
                break;
            case WindowEvent.WINDOW_DEACTIVATED:
                windowListener.windowDeactivated(e);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Returns the currently focused component in this scene.
     * 
     * @return the focused component.
     */
    public Component getFocusOwner()
    {
        return getFocussedComponent(this);
    }

    /**
     * The search is depth-first and checks the root before its children. It returns the first
     * focused component in child-array order, or null if none has focus.
     */
    private Component getFocussedComponent(Component rootComponent)
    {
        if (rootComponent.hasFocus())
        {
            return rootComponent;
        }

        // If this component is container, we search amongst the childs
        // until we find the one who has the focus
        if (rootComponent instanceof Container)
        {
            Component[] childs = ((Container) rootComponent).getComponents();
            for (int i = 0; i < childs.length; i++)
            {
                Component focussedComponent = getFocussedComponent(childs[i]);

                if (focussedComponent != null)
                {
                    return focussedComponent;
                }
            }
        }
        return null;
    }

    /**
     * Opens the scene on the default graphics configuration of the default
     * screen. The scene doesn't overlap any other scenes or components.
     */
    public void show()
    {
        super.show();
    }

    /**
     * Disposes of the HScene and frees any associated system resources. Calling
     * HScene.dispose() on a visible HScene causes that HScene to be hidden. Any
     * time an HScene is no longer used it should be disposed of. If an
     * application fails to do so, that HScene's resources will not be reclaimed
     * until the HScene is garbage collected.
     */
    public void dispose()
    {
        // The factory owns the disposal of a scene, so this call only hands the scene back to it.
        HSceneFactory.getInstance().dispose(this);
    }

    /**
     * Add keycode shortcut to an HActionable object in the HScene. The
     * component must be in the component hierarchy of this scene for the
     * shortcut to be valid otherwise the method will fail and return false;
     * 
     * @param keycode
     *            the keycode
     * @param component
     *            a component implementing <code>HActionable</code>
     * @return true if shortcut is addedfalse otherwise
     * @see HScene#removeShortcut(int) HScene#removeShortcut(int)
     * @see HScene#getShortcutComponent(int) HScene#getShortcutComponent(int)
     * @see HScene#enableShortcuts(boolean) HScene#enableShortcuts(boolean)
     * @see HScene#isEnableShortcuts() HScene#isEnableShortcuts()
     * @see HScene#getShortcutKeycode(HActionable)
     *      HScene#getShortcutKeycode(HActionable)
     */
    public boolean addShortcut(int keycode, HActionable component)
    {
        if (!(component instanceof Component))
        {
            return false;
        }

        // Nested descendants are accepted, not only direct children. The component must be both an
        // HActionable and an AWT Component.
        if (!isAncestorOf((Component) component))
        {
            return false;
        }

        Integer keycodeInt = new Integer(keycode);

        if (shortcuts.containsKey(keycodeInt))
        {
            shortcuts.remove(keycodeInt);
        }
        // A component may hold only one keycode, and a keycode may map to only one component.
        // Re-adding either one replaces the earlier pairing.
        if (shortcuts.containsValue(component))
        {
            // Remove the previous keycode to associate a new one
            Iterator it = shortcuts.keySet().iterator();
            while (it.hasNext())
            {
                Object key = it.next(); // Integer
                Object value = shortcuts.get(key);
                if (((HActionable) value).equals(component))
                {
                    // Removal goes through the iterator. Calling shortcuts.remove() inside the
                    // loop would throw ConcurrentModificationException.
                    it.remove();
                }
            }
        }
        shortcuts.put(keycodeInt, component);
        return true;
    }

    /**
     * Remove a shortuct keycode previously added.
     * 
     * @param keycode
     *            the shortcut keycode
     * @see HScene#addShortcut(int, HActionable)
     *      HScene#addShortcut(int,HActionable)
     */
    public void removeShortcut(int keycode)
    {
        Integer keycodeInt = new Integer(keycode);
        if (shortcuts.containsKey(keycodeInt))
        {
            shortcuts.remove(keycodeInt);
        }
    }

    /**
     * Returns the HActionable object associated to this shortcut keycode. The
     * shortcut keycode must have been previously added with addShortcut
     * otherwise null is returned.
     * 
     * @param keycode
     *            the shortcut keycode
     * @return the associated HActionable or null if no shortcut with this
     *         keycode.
     * @see HScene#addShortcut(int, HActionable) HScene#addShortcut(int,
     *      HActionable)
     */
    public HActionable getShortcutComponent(int keycode)
    {
        Integer keycodeInt = new Integer(keycode);
        return (HActionable) shortcuts.get(keycodeInt);
    }

    /**
     * Specifies whether the keycode shortcuts are supposed to be enabled or
     * disabled. When Keycode shortcuts are enabled, they behave like HAVi
     * registered keys.
     * 
     * @param enabled
     *            indicates whether or not shortcuts are enabled
     * @see HScene#isEnableShortcuts() HScene#isEnableShortcuts()
     */
    public void enableShortcuts(boolean enabled)
    {
        enableShortcuts = enabled;
    }

    /**
     * Returns a boolean indicating whether the keycode shortcuts are enabled or
     * disabled.
     * 
     * @returns true if shortcuts are enabled false otherwise
     * @see HScene#enableShortcuts(boolean)
     */
    public boolean isEnableShortcuts()
    {
        return enableShortcuts;
    }

    /**
     * Returns the keycode for the specified component if it is a shortcut. If
     * the component is not in the keycode shortcut pairs, it will return zero
     * (0).
     * 
     * @param component
     *            the HActionable to get the keycode from
     * @see HActionable
     * @see HEvent
     */
    public int getShortcutKeycode(HActionable component)
    {
        // Zero is returned both for null and for a component that has no shortcut.
        if (component == null)
        {
            return 0;
        }

        Iterator it = shortcuts.keySet().iterator();
        while (it.hasNext())
        {
            Object key = it.next(); // Integer
            Object value = shortcuts.get(key);
            if (((HActionable) value).equals(component))
            {
                return ((Integer) key).intValue();
            }
        }

        return 0;
    }

    /**
     * Get all shortcut keycodes previously added.
     * 
     * @see HScene#addShortcut(int, HActionable) HScene#addShortcut(int,
     *      HActionable)
     */
    public int[] getAllShortcutKeycodes()
    {
        // The keycodes come back in HashMap iteration order, not in the order they were added.
        Set keys = shortcuts.keySet();
        int[] keycodes = new int[keys.size()];
        Iterator it = keys.iterator();
        int cnt = 0;
        while (it.hasNext() && cnt < keys.size())
        {
            Integer keycode = (Integer) it.next();
            keycodes[cnt] = keycode.intValue();
            cnt++;
        }
        return keycodes;
    }

    /**
     * Transforms a java.awt.Rectangle to a Rectangle normalized to a unit
     * square.
     * 
     * @param pixelCoordinates
     *            in pixels, relative to this scene
     * @return a normalized Rectangle
     */
    public HScreenRectangle getPixelCoordinatesHScreenRectangle(Rectangle pixelCoordinates)
    {
        if (pixelCoordinates == null)
        {
            return null;
        }

        Dimension sceneDim = getSize();
        int x = pixelCoordinates.x;
        int y = pixelCoordinates.y;
        int w = pixelCoordinates.width;
        int h = pixelCoordinates.height;

        // The divisor is set to 1 so the result stays finite instead of becoming Infinity or NaN.
        if (sceneDim.width == 0)
        {
            w = 0;
            x = 0;
            sceneDim.width = 1;
        }

        if (sceneDim.height == 0)
        {
            h = 0;
            y = 0;
            sceneDim.height = 1;
        }

        // For example, (100, 50, 200, 100) on a 1000x500 scene gives (0.1, 0.1, 0.2, 0.2).
        return new HScreenRectangle((float) x / sceneDim.width, (float) y / sceneDim.height, (float) w / sceneDim.width, (float) h / sceneDim.height);
    }

    /**
     * Returns an HSceneTemplate describing the graphics configuration, size
     * and location of this scene.
     * 
     * @return the scene template.
     */
    public HSceneTemplate getSceneTemplate()
    {
        HSceneTemplate template = new HSceneTemplate();
        Dimension size = getSize();
        Point location = getLocation();
        HScreen mainScreen = HScreen.getDefaultHScreen();
        if (mainScreen != null)
        {
            HGraphicsDevice gdev = mainScreen.getDefaultHGraphicsDevice();
            if (gdev != null)
            {
                HGraphicsConfiguration currentConfig = gdev.getCurrentConfiguration();
                // Key 0 holds the graphics configuration, keys 4 and 8 hold the size and location
                // as fractions of the screen resolution, and keys 1 and 2 hold them in pixels.
                template.setPreference(HSceneTemplate.GRAPHICS_CONFIGURATION, currentConfig, HSceneTemplate.REQUIRED);
                Dimension res = currentConfig.getPixelResolution();
                // size and location normalized to the screen resolution
                template.setPreference(HSceneTemplate.SCENE_SCREEN_DIMENSION, new HScreenDimension((float) size.width / res.width, (float) size.height / res.height), HSceneTemplate.REQUIRED);
                template.setPreference(HSceneTemplate.SCENE_SCREEN_LOCATION, new HScreenPoint((float) location.x / res.width, (float) location.y / res.height), HSceneTemplate.REQUIRED);
            }
        }
        // The pixel size and location are always set, even when no screen or device is available
        // for the relative values.
        template.setPreference(HSceneTemplate.SCENE_PIXEL_DIMENSION, size, HSceneTemplate.REQUIRED);
        template.setPreference(HSceneTemplate.SCENE_PIXEL_LOCATION, location, HSceneTemplate.REQUIRED);
        return template;
    }

    /**
     * Sets the active state of the scene. It is not supposed to be called by
     * the application.
     * 
     * @param active
     *            true/false
     */
    public void setActive(boolean active)
    {
        // No-op
    }

    /**
     * Optionally set the key event codes that are acceptable to this HScene. If
     * the group
     * <p>
     * is empty then all keys will be acceptable. See the class HKeyEvent which
     * defines codes fcr common keys such as KEY_SELECT, KEY_PAGE_UP,
     * KEY_PAGE_DOWN etc.
     * 
     * @param keycodes
     *            the key event mask
     * @see java.awt.event.KeyEvent java.awt.event.KeyEvent
     */
    public void setKeyEvents(HEventGroup keycodes)
    {
        this.keycodes = keycodes;
    }

    /**
     * Returns the group of key codes registered on this container (see
     * setKeyEvents).
     * 
     * @return the registered keycodes
     * @see java.awt.event.KeyEvent java.awt.event.KeyEvent
     * @see #setKeyEvents(HEventGroup) setKeyEvents
     */
    public HEventGroup getKeyEvents()
    {
        return keycodes;
    }

    /**
     * Children are matched by identity, and only direct children are found. A component nested in
     * a child container gives -1, so the z-order methods return false or null for it.
     */
    private int getComponentIndex(Component c)
    {
        if (c == null)
        {
            return -1;
        }
        Component[] comps = getComponents();
        for (int i = comps.length - 1; i >= 0; --i)
        {
            if (comps[i] == c)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves the child at fromIndex so that it ends up just before the child that is now at toIndex.
     * Index 0 is the top of the z-order, because AWT paints children from the last index to the
     * first. A toIndex of -1 means "append at the end", which is the bottom. Valid values run from
     * -1 to getComponentCount() - 1, so callers must pass -1 rather than the count to reach the
     * end. Out-of-range indices are ignored silently.
     */
    private void moveComponent(int fromIndex, int toIndex)
    {
        if (fromIndex < 0 || toIndex < -1)
        {
            return;
        }
        if (fromIndex >= getComponentCount())
        {
            return;
        }
        if (toIndex >= getComponentCount())
        {
            return;
        }

        // Check if it's the next component in the container
        if (fromIndex == toIndex - 1)
        {
            return;
        }

        Component component = getComponent(fromIndex);
        if (component == null)
        {
            return;
        }
        // Removing and re-adding is the only way to reorder with the Container API. Any code that
        // listens for container add and remove events sees both steps.
        if (toIndex == -1)
        {
            remove(fromIndex);
            // Re-add it
            add(component, -1); // Put it at the end
        }
        else
        {
            // Removing fromIndex shifts every later child down by one, so the target slot becomes
            // toIndex - 1. For example, moving 1 before 4 removes 1 and then inserts at 3, which is
            // still directly before the child that was at 4.
            if (fromIndex < toIndex - 1)
            {
                remove(fromIndex);
                add(component, toIndex - 1);
            }
            else
            {
                // Here fromIndex is at or after toIndex, so the removal does not shift toIndex. When
                // fromIndex equals toIndex, the child is reinserted at its own slot.
                remove(fromIndex);
                add(component, toIndex);
            }
        }
    }

    HSceneTemplate updateSceneTemplate(HSceneTemplate constraints)
    {
        HSceneTemplate current = HSceneFactory.getInstance().getBestSceneTemplate(constraints);

        HSceneTemplate ret = null;
        if (current != null)
        {
            ret = current;
            // to avoid unnecessary calls into the HGraphicsDevice implementation
            // first determine if the current graphicsConfig is not equivalent to
            // the desired config. If not equivalent, then call setGraphicsConfig();
            HGraphicsDevice gdev = null;
            HGraphicsConfiguration desiredConfig = (HGraphicsConfiguration) current.getPreferenceObject(HSceneTemplate.GRAPHICS_CONFIGURATION);
            HScreen mainScreen = HScreen.getDefaultHScreen();
            if (mainScreen != null)
            {
                gdev = mainScreen.getDefaultHGraphicsDevice();
                if (gdev != null)
                {
                    HGraphicsConfiguration currentConfig = gdev.getCurrentConfiguration();
                    // The configurations are compared by identity. The device is touched only when
                    // the chosen configuration is a different object from the current one.
                    if (desiredConfig != null && currentConfig != null && desiredConfig != currentConfig)
                    {
                        // The device must be reserved before its configuration can be changed.
                        // This client always agrees to give the reservation up when asked.
                        gdev.reserveDevice(new ResourceClient() {
                            public boolean requestRelease(ResourceProxy p, Object requestData)
                            {
                                return true;
                            }

                            public void release(ResourceProxy p)
                            {
                            }

                            public void notifyRelease(ResourceProxy p)
                            {
                            }
                        });

                        try
                        {
                            gdev.setGraphicsConfiguration(desiredConfig);
                        }
                        catch (HConfigurationException e)
                        {
                            // A failed configuration change yields null, and the scene is then not
                            // moved or resized.
                            ret = null;
                        }
                        catch (HPermissionDeniedException e)
                        {
                            ret = null;
                        }
                        // The device is released on success and after either caught exception, so
                        // a failed change does not keep it reserved.
                        gdev.releaseDevice();
                    }
                }
            }
            // The scene is resized only after the graphics configuration is settled, because the
            // sizing reads the resolution of the current configuration.
            if (ret != null)
            {
                // Now (re)size this HScene
                ret = resizeSceneTemplate(current);
            }
        }
        return ret;
    }

    /**
     * @param template
     * @return HSceneTemplate - the BestTemplate that can be used by the scene
     */
    HSceneTemplate resizeSceneTemplate(HSceneTemplate template)
    {
        // The best match is computed again for the template passed in. The returned template, not
        // the argument, supplies the position and size.
        HSceneTemplate current = HSceneFactory.getInstance().getBestSceneTemplate(template);
        HSceneTemplate ret = null;
        if (current != null)
        {
            ret = current;
            HScreenPoint relpos = (HScreenPoint) ret.getPreferenceObject(HSceneTemplate.SCENE_SCREEN_LOCATION);
            HScreenDimension reldim = (HScreenDimension) ret.getPreferenceObject(HSceneTemplate.SCENE_SCREEN_DIMENSION);
            Point pixpos = (Point) ret.getPreferenceObject(HSceneTemplate.SCENE_PIXEL_LOCATION);
            Dimension pixdim = (Dimension) ret.getPreferenceObject(HSceneTemplate.SCENE_PIXEL_DIMENSION);

            HGraphicsDevice defGDevice = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice();
            if (defGDevice != null)
            {
                Dimension res = defGDevice.getCurrentConfiguration().getPixelResolution();

                Log.debug(ENTNAME, "resizeSceneTemplate(): res.width=" + res.width + ", res.height=" + res.height);

                // Relative coordinates take precedence over pixel ones. For example, a point x of
                // 0.25 on a resolution width of 1920 gives 480. The int cast truncates, so 0.3 of
                // 1366 gives 409, not 409.8.
                if (relpos != null)
                {
                    setLocation((int) (relpos.x * res.width), (int) (relpos.y * res.height));
                }
                else if (pixpos != null)
                {
                    setLocation(pixpos.x, pixpos.y);
                }

                // The size follows the same rule: a relative width of 0.5 on a 1920 resolution
                // gives 960 pixels. Pixel values are used only when no relative value is present.
                if (reldim != null)
                {
                    setSize((int) (reldim.width * res.width), (int) (reldim.height * res.height));
                }
                else if (pixdim != null)
                {
                    setSize(pixdim.width, pixdim.height);
                }
            }
            else
            {
                Log.debug(ENTNAME, "resizeSceneTemplate(): defGDevice == null");
            }
        }

        return ret;
    }

}
