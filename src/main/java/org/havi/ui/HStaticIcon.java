/*
 * Shows one image as a non-interactive HVisible. Every constructor ends in the five-argument one,
 * which installs the class-wide default graphic look and then stores the same image for the normal
 * and disabled states. setLook accepts only an HGraphicLook or null.
 */
package org.havi.ui;

import java.awt.Image;

public class HStaticIcon extends HVisible implements HNoInputPreferred
{
  private static HGraphicLook defaultLook = new HGraphicLook();

  public HStaticIcon()
  {
    this(null, 0, 0, -1, -1);
  }

  public HStaticIcon(Image image)
  {
    this(image, 0, 0, -1, -1);
  }

  public HStaticIcon(Image image, int x, int y, int w, int h)
  {
    super(null, x, y, w, h);

    try
    {
      // The default look is always an HGraphicLook, so the type check in setLook cannot reject it
      // here.
      setLook(defaultLook);
    }
    catch(HInvalidLookException hile)
    {
      // Ignore it
    }

    setGraphicContent(image, NORMAL_STATE);
    setGraphicContent(image, DISABLED_STATE);

  }

  public static HGraphicLook getDefaultLook()
  {
    return defaultLook;
  }

  public static void setDefaultLook(HGraphicLook defaultLook)
  {
    // Affects only instances built afterwards, because constructors read this field once.
    HStaticIcon.defaultLook = defaultLook;
  }

  public void setLook(HLook look) throws HInvalidLookException
  {
    // Null passes this check and is handed on to HVisible.
    if (look != null && !(look instanceof HGraphicLook))
    {
      throw new HInvalidLookException();
    }
    super.setLook(look);
  }

} // end Class HStaticIcon
