/*
 * An image component that can take focus. Its normal image and its focused images are set at
 * construction, and navigation, focus sounds and focus listeners are all handed to a FocusManager
 * created for each instance. One static default look is created in the static initialiser, can be
 * replaced with setDefaultLook, and is applied to every icon built afterwards.
 */
package org.havi.ui;

import java.awt.Image;
import java.awt.event.FocusEvent;

import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HFocusListener;

public class HIcon extends HStaticIcon implements HNavigable
{

  private static HGraphicLook defaultLook;
  private FocusManager focusManager = null;

  public HIcon()
  {
    this(null, null, 0, 0, -1, -1);
  }

  public HIcon(Image image)
  {
    this(image, image, 0, 0, -1, -1);
  }

  public HIcon(Image image, int x, int y, int width, int height)
  {
    this(image, image, x, y, width, height);
  }

  public HIcon(Image image, Image focusedImage, int x, int y, int width, int height)
  {
    super(image, x, y, width, height);
    // The same focusedImage is set for states 129 and 133. The single-image constructors pass image
    // for both.
    setGraphicContent(focusedImage, FOCUSED_STATE);
    setGraphicContent(focusedImage, DISABLED_FOCUSED_STATE);
    // A look refused by setLook is ignored, so construction still completes and the icon keeps the
    // look the superclass gave it.
    try
    {
      setLook(defaultLook);
    }
    catch (HInvalidLookException e) {}
    // Every focus method below delegates to this field, which is assigned only here.
    focusManager = new FocusManager(this);
  }

  public void addHFocusListener(HFocusListener hFocusListener)
  {
    focusManager.addHFocusListener(hFocusListener);
  }

  public static HGraphicLook getDefaultLook()
  {
    return defaultLook;
  }

  public HSound getGainFocusSound()
  {
    return focusManager.getGainFocusSound();
  }

  public HSound getLoseFocusSound()
  {
    return focusManager.getLoseFocusSound();
  }

  public HNavigable getMove(int keyCode)
  {
    return focusManager.getMove(keyCode);
  }

  public int[] getNavigationKeys()
  {
    return focusManager.getNavigationKeys();
  }

  public boolean isSelected()
  {
    return focusManager.isSelected();
  }

  public void processHFocusEvent(HFocusEvent hFocusEvent)
  {
    // Losing focus while actioned and focused falls back to the plain focused state before the
    // manager handles the event; other combinations pass through unchanged.
    if ((getInteractionState() == ACTIONED_FOCUSED_STATE) && (hFocusEvent.getID() == FocusEvent.FOCUS_LOST)) {
      setInteractionState(FOCUSED_STATE);
    }
    focusManager.processHFocusEvent(hFocusEvent);
  }

  public void removeHFocusListener(HFocusListener hFocusListener)
  {
    focusManager.removeHFocusListener(hFocusListener);
  }

  /**
   * Affects only icons constructed afterwards; existing icons keep the look they already have.
   */
  public static void setDefaultLook(HGraphicLook hGraphicLook)
  {
    defaultLook = hGraphicLook;
  }

  public void setFocusTraversal(HNavigable up, HNavigable down, HNavigable left, HNavigable right)
  {
    focusManager.setFocusTraversal(up, down, left, right);
  }

  public void setGainFocusSound(HSound hSound)
  {
    focusManager.setGainFocusSound(hSound);
  }

  public void setLoseFocusSound(HSound hSound)
  {
    focusManager.setLoseFocusSound(hSound);
  }

  public void setMove(int keyCode, HNavigable target)
  {
    focusManager.setMove(keyCode, target);
  }

  static
  {
    defaultLook = new HGraphicLook();
  }

}
