/*
 * Represents one graphics configuration of a device. Its screen properties live in
 * HScreenConfiguration, and matte, image-scaling and video-mixing capability comes from the
 * BDJDeviceFeatures instance fetched in each constructor. getConfigTemplate turns that capability
 * into REQUIRED or REQUIRED_NOT priorities. isGraphicsCompatibleConfiguration, reached through
 * HGraphicsConfigTemplate.isConfigSupported, rejects any template that demands the opposite. The
 * class also converts between component pixel geometry and normalised screen rectangles and lists
 * fonts; getCompatibleImage hands back its input, and the punch-through methods return null.
 */
package org.havi.ui;

import com.philips.bluray.graphics.devices.BDJDeviceFeatures;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

public class HGraphicsConfiguration extends HScreenConfiguration
{
   /**
    * Owning device; null only when built by the protected constructor. It selects the full-screen
    * scene and feeds hashCode.
    */
   private HGraphicsDevice device;
   private BDJDeviceFeatures features;

   protected HGraphicsConfiguration()
   {
     device = null;
     features = BDJDeviceFeatures.getInstance();
   }

   HGraphicsConfiguration(boolean flickerFiltering, boolean interlaced, Dimension pixelAspectRatio , Dimension pixelResolution, HScreenRectangle screenRectangle, HGraphicsDevice hGraphicsDevice)
   {
     super(flickerFiltering, interlaced, pixelAspectRatio, pixelResolution, screenRectangle);
     device = hGraphicsDevice;
     features = BDJDeviceFeatures.getInstance();
   }

   public HGraphicsDevice getDevice()
   {
     return device;
   }

   public HGraphicsConfigTemplate getConfigTemplate()
   {
     // Screen fields are copied into the template first; the three graphics priorities are then
     // set explicitly below.
     HGraphicsConfigTemplate configTemplate = new HGraphicsConfigTemplate();
     updateConfigTemplate(configTemplate);
     // Video mixing is always left DONT_CARE with no object, so templates built here never
     // constrain it, whatever the platform offers.
     configTemplate.setPreference(HGraphicsConfigTemplate.VIDEO_MIXING, null, HScreenConfigTemplate.DONT_CARE);
     if (features.isMatteSupportAvailable()) {
       configTemplate.setPreference(HGraphicsConfigTemplate.MATTE_SUPPORT, HScreenConfigTemplate.REQUIRED);
     } else {
       configTemplate.setPreference(HGraphicsConfigTemplate.MATTE_SUPPORT, HScreenConfigTemplate.REQUIRED_NOT);
     }
     if (features.isImageScalingSupportAvailable()) {
       configTemplate.setPreference(HGraphicsConfigTemplate.IMAGE_SCALING_SUPPORT, HScreenConfigTemplate.REQUIRED);
     } else {
       configTemplate.setPreference(HGraphicsConfigTemplate.IMAGE_SCALING_SUPPORT, HScreenConfigTemplate.REQUIRED_NOT);
     }
     return configTemplate;
   }

   /**
    * Returns null unless the component lies inside this device's full-screen scene. Sizes and
    * position are divided by the toolkit screen size: a 960x540 component at (480,270) on a
    * 1920x1080 screen gives x=0.25, y=0.25, width=0.5, height=0.5.
    */
   public HScreenRectangle getComponentHScreenRectangle(Component component)
   {
     HScene fullScreenScene = HSceneFactory.getInstance().getFullScreenScene(device);
     HScreenRectangle screenRectangle = null;
     if ((fullScreenScene != null) && (component != null) && (fullScreenScene.isAncestorOf(component)))
     {
       screenRectangle = new HScreenRectangle(0.0F, 0.0F, 0.0F, 0.0F);
       Dimension screenSize = component.getToolkit().getScreenSize();
       Dimension componentSize = component.getSize();
       screenRectangle.width = ((float) componentSize.width / screenSize.width);
       screenRectangle.height = ((float) componentSize.height / screenSize.height);
       // Component.getLocationOnScreen throws IllegalComponentStateException when the component is
       // not showing.
       Point location = component.getLocationOnScreen();
       screenRectangle.x = ((float) location.x / screenSize.width);
       screenRectangle.y = ((float) location.y / screenSize.height);
     }
     return screenRectangle;
   }

   /**
    * Reverse of the method above, scaling by the container size and rounding each field: x=0.25
    * and width=0.5 in a 1280-wide container give x=320 and width=640. Returns null if either
    * argument is null.
    */
   public Rectangle getPixelCoordinatesHScreenRectangle(HScreenRectangle screenRectangle, Container c)
   {
     Rectangle pixelRectangle = null;
     if ((screenRectangle != null) && (c != null))
     {
       Dimension containerSize = c.getSize();
       pixelRectangle = new Rectangle();
       pixelRectangle.x = Math.round(screenRectangle.x * containerSize.width);
       pixelRectangle.y = Math.round(screenRectangle.y * containerSize.height);
       pixelRectangle.width = Math.round(screenRectangle.width * containerSize.width);
       pixelRectangle.height = Math.round(screenRectangle.height * containerSize.height);
     }
     return pixelRectangle;
   }

   public Image getCompatibleImage(Image image, HImageHints hImageHints)
   {
     return image;
   }

   /**
    * Builds each family in four styles at size 12, stored family by family at index
    * family*4+style; with 3 families the array holds 12 fonts, and entry 5 is family 1 in italic.
    */
   public Font[] getAllFonts()
   {
     GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
     String[] familyNames = graphicsEnvironment.getAvailableFontFamilyNames();
     int[] styles = { Font.PLAIN, Font.ITALIC, Font.BOLD, Font.BOLD | Font.ITALIC };
     Font[] fonts = new Font[familyNames.length * styles.length];
     for (int familyIndex = 0; familyIndex < familyNames.length; familyIndex++) {
       for (int styleIndex = 0; styleIndex < styles.length; styleIndex++) {
         fonts[(familyIndex * styles.length + styleIndex)] = new Font(familyNames[familyIndex], styles[styleIndex], 12);
       }
     }
     return fonts;
   }

   public Color getPunchThroughToBackgroundColor(int percentage)
   {
     return null;
   }

   public Color getPunchThroughToBackgroundColor(int percentage, HVideoDevice hVideoDevice)
   {
     return null;
   }

   public Color getPunchThroughToBackgroundColor(Color color, int percentage)
   {
     return null;
   }

   public Color getPunchThroughToBackgroundColor(Color color, int percentage, HVideoDevice hVideoDevice)
   {
     return null;
   }

   public void dispose(Color color)
   {
   }

   /**
    * Starts from the superclass screen check; scaling, matte and mixing can each only clear the
    * result. An available feature rejects REQUIRED_NOT, an absent one rejects REQUIRED, and
    * PREFERRED or DONT_CARE never change it. A null template gives false.
    */
   boolean isGraphicsCompatibleConfiguration(HScreenConfigTemplate h)
   {
     boolean res = false;
     if (h != null)
     {
       res = super.isScreenCompatibleConfiguration(h);
       int scalingPriority = h.getPreferencePriority(HGraphicsConfigTemplate.IMAGE_SCALING_SUPPORT);
       if (features.isImageScalingSupportAvailable())
       {
         if (scalingPriority == HScreenConfigTemplate.REQUIRED_NOT) {
           res = false;
         }
       }
       else if (scalingPriority == HScreenConfigTemplate.REQUIRED) {
         res = false;
       }
       int mattePriority = h.getPreferencePriority(HGraphicsConfigTemplate.MATTE_SUPPORT);
       if (features.isMatteSupportAvailable())
       {
         if (mattePriority == HScreenConfigTemplate.REQUIRED_NOT) {
           res = false;
         }
       }
       else if (mattePriority == HScreenConfigTemplate.REQUIRED) {
         res = false;
       }
       int mixingPriority = h.getPreferencePriority(HGraphicsConfigTemplate.VIDEO_MIXING);
       if (features.isVideoMixingAvailable())
       {
         if (mixingPriority == HScreenConfigTemplate.REQUIRED_NOT) {
           res = false;
         }
       }
       else if (mixingPriority == HScreenConfigTemplate.REQUIRED) {
         res = false;
       }
     }
     return res;
   }

   public boolean equals(Object o)
   {
     boolean eq = false;
     // Null and objects of other types are unequal; for an HGraphicsConfiguration the superclass
     // comparison alone decides.
     if ((o instanceof HGraphicsConfiguration)) {
       eq = super.equals(o);
     }
     return eq;
   }

   public int hashCode()
   {
     int hash = 7;
     // Combines the superclass hash and the device hash with the multiplier 31; a null device
     // counts as 0.
     hash = 31 * hash + super.hashCode();
     hash = 31 * hash + (null == device ? 0 : device.hashCode());
     return hash;
   }

}
