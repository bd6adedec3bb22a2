/*
 * Shows a string as a non-interactive HVisible. Every constructor ends in the nine-argument one,
 * which stores the same text for the normal and disabled states, installs the class-wide default
 * text look, then applies the optional font, colours and text layout manager. setLook accepts only
 * an HTextLook or null, and setDefaultLook changes the look picked up by later constructions only.
 */
package org.havi.ui;

import java.awt.Color;
import java.awt.Font;

/**
 *  An HStaticText object is a concrete subclass of HVisible, it displays text
 */

public class HStaticText extends HVisible implements HNoInputPreferred
{
  private static HTextLook defaultLook = new HTextLook();

  public HStaticText()
  {
    this(null, 0, 0, -1, -1, null, null, null, null);
  }

  public HStaticText(String s)
  {
    this(s, 0, 0, -1, -1, null, null, null, null);
  }

  public HStaticText(String s, int x, int y, int w, int h)
  {
    this(s, x, y, w, h, null, null, null, null);
  }

  public HStaticText(String s, int x, int y, int w, int h,
                     Font fnt, Color fgc, Color bgc,
                     HTextLayoutManager tlm)
  {
    super(null, x, y, w, h);

    // Both states get the same string, so disabling the widget does not change the shown text.
    setTextContent(s, NORMAL_STATE);
    setTextContent(s, DISABLED_STATE);

    try
    {
      setLook(defaultLook);
    }
    catch(HInvalidLookException hile)
    {
      // Ignore it
    }

    // The font is passed on even when null, while colours and layout manager are set only when
    // given, so a null for any of those three leaves the value HVisible already holds.
    setFont(fnt);
    if (fgc != null)
    {
      setForeground(fgc);
    }
    if (bgc != null)
    {
      setBackground(bgc);
    }
    if (tlm != null)
    {
      setTextLayoutManager(tlm);
    }
  }

  public HStaticText(String s, Font fnt, Color fgc, Color bgc, HTextLayoutManager tlm)
  {
    this(s, 0, 0, -1, -1, fnt, fgc, bgc, tlm);
  }

  public static HTextLook getDefaultLook()
  {
    return defaultLook;
  }

  public static void setDefaultLook(HTextLook defaultLook)
  {
    HStaticText.defaultLook = defaultLook;
  }

  public void setLook(HLook look) throws HInvalidLookException
  {
    // A null look passes this check and reaches HVisible unchanged.
    if (look != null && !(look instanceof HTextLook) )
    { 
      throw new HInvalidLookException(); 
    }
    super.setLook(look);
  }

} // end Class HStaticText
