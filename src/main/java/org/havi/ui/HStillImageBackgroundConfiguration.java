package org.havi.ui;

import com.philips.bluray.graphics.devices.BDJBackground;

import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;

import org.havi.ui.event.HBackgroundImageEvent;

/**
 * This class provides the ability to display a generic image on the
 * background layer.
 *
 * <p>The application has to clear the background explicitly to hide the image.</p>
 */
public class HStillImageBackgroundConfiguration extends HBackgroundConfiguration
{
  /*
      Constructors
  */

  /**
   * Creating an instance of this class should not be possible,
   * though an HStillImageBackgroundConfiguration is returned by
   * HBackgroundDevice.getDefaultConfiguration().
   *
   */
  protected HStillImageBackgroundConfiguration()
  {
    // Only marks the configuration as supporting still images.
    stillImage = true;
  }

  /**
   * Package protected constructor.
   */
  HStillImageBackgroundConfiguration(boolean flickerFiltering, boolean interlaced,
    Dimension pixelAspectRatio,  Dimension pixelResolution,
    HScreenRectangle screenArea, boolean changeableSingleColor,
    HBackgroundDevice backgroundDevice)
  {
    super(flickerFiltering, interlaced, pixelAspectRatio, pixelResolution,
	  screenArea, changeableSingleColor, backgroundDevice);

    this.stillImage = true;
  }

  /*
      Methods
  */

  /**
   * Sets the still image contained inside of the passed
   * HBackgroundImage object to be displayed over the full background.
   *
   * @exception IOException Condition that an error has occurred loading the image.
   * @exception HPermissionDeniedException Permission to display an image on the background has been denied.
   * @exception HConfigurationException Current configuration of the HBackgroundDevice does not allow
   * the display of the image on the background.
   */
  public void displayImage(HBackgroundImage backgroundImage)
    throws java.io.IOException,
	   org.havi.ui.HPermissionDeniedException,
	   org.havi.ui.HConfigurationException
  {
    // HScreenRectangle(0,0,1,1) spans the whole background in normalized screen coordinates.
    displayImage(backgroundImage, new HScreenRectangle(0,0,1,1));
  } // Method displayImage

  /**
   * Sets the still image contained inside of the passed HBackgroundImage
   * object to be displayed in the background, in the given area.
   *
   * @param rectangle the area of the background to display the image in
   *
   * @exception IOException Condition that an error has occurred loading the image.
   * @exception HPermissionDeniedException Permission to display an image on the background has been denied.
   * @exception HConfigurationException Current configuration of the HBackgroundDevice does not allow
   * the display of the image on the background.
   */
  public void displayImage(HBackgroundImage backgroundImage,
			   HScreenRectangle rectangle) throws IOException,
							      HPermissionDeniedException,
							      HConfigurationException
  {
    // Check order decides the exception. A null image on a configuration that is not current still
    // gives HConfigurationException.
    if(!device.getCurrentConfiguration().equals(this))
    {
      throw new HConfigurationException("The Configuration is not "+
					"set on the device");
    }

    if(backgroundImage == null)
    {
      throw new NullPointerException("No image specified");
    }

    if(device.getClient() == null)
    {
      throw new HPermissionDeniedException("Device not reserved");
    }

    // Blocks until loading ends. Only a loaded image continues to display.
    int status = backgroundImage.synchronousLoad();

    switch(status)
    {
      case HBackgroundImageEvent.BACKGROUNDIMAGE_LOADED :
        break;
      case HBackgroundImageEvent.BACKGROUNDIMAGE_FILE_NOT_FOUND :
        throw new IOException("FILE_NOT_FOUND");
      case HBackgroundImageEvent.BACKGROUNDIMAGE_IOERROR :
        throw new IOException("IO_ERROR");
      // Bad format is reported as IllegalArgumentException, not IOException.
      case HBackgroundImageEvent.BACKGROUNDIMAGE_INVALID :
        throw new IllegalArgumentException("INVALID_FORMAT");
      default :
        throw new IllegalArgumentException("Illegal BackgroundImage - unknown error");
    }

    byte[] data = backgroundImage.getBuffer();

    // Rectangle values are passed on without range checks, and only after the image has been
    // loaded.
    BDJBackground.getInstance().displayImage( data, rectangle.x, rectangle.y, rectangle.width, rectangle.height );
  } // Method displayImage

  /**
   * This method is the same as the one on the parent and depends on its
   * implementation supplied by HBackgroundDevice.
   *
   * @param argb the background colour to set
   */
  public void setColor(Color argb)
    throws org.havi.ui.HPermissionDeniedException,
           org.havi.ui.HConfigurationException
  {
    // Only delegates to the parent implementation.
    super.setColor(argb);
  } // Method setColor
} // Class HStillImageBackgroundConfiguration
