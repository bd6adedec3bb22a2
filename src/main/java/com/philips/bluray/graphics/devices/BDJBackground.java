/*
 * Forwards background colour and image requests to native code, but first asks whether a secondary
 * video is present and, if so, only logs and leaves the background as it is. The secondary-video
 * question goes to the native layer only when the video player manager reports at least one active
 * player. The single instance is created lazily under the class lock.
 */
package com.philips.bluray.graphics.devices;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.PlayerManagerFactory;
import com.philips.bluray.media.util.MediaNativeLayer;

import java.awt.Color;

public class BDJBackground {
	
	private static BDJBackground instance = null;

	public static synchronized BDJBackground getInstance()	{
		if(instance==null)	{
			instance = new BDJBackground();
		}

		return instance;
	}

	BDJBackground()	{
	}

	/**
	 * Returns false without asking the native layer when no player is active.
	 */
	private boolean isSecondaryVideoPresent()
	{
		if(PlayerManagerFactory.getInstance().getVideoPlayerManager().getActivePlayers().length > 0)
			return MediaNativeLayer.isSecondaryVideoPresent();
		return false;
	}	
	public boolean setColor(Color c)
	{
		if( isSecondaryVideoPresent() )
		{
			// we choose to do nothing in this case.
			Log.info(this.getClass().getName(), "background is not allowed to change when playlist with pip is playing.");
			// Callers get true from both branches, so the result does not show whether the colour
			// was applied.
			return true;
		}
		else
		{
			// Alpha is always sent as 255, whatever alpha the given colour carries.
			nativeSetBackgroundColor(c.getRed(), c.getGreen(), c.getBlue(), 255);
			return true;
		}
	}

	public Color getColor() {
		return nativeGetBackgroundColor();
	}

	public void displayImage(byte[] imageData, float xPos, float yPos, float width, float height)
	{
		if( isSecondaryVideoPresent() )
		{
			// we choose to do nothing in this case.
			Log.info(this.getClass().getName(), "background is not allowed to change when playlist with pip is playing.");
			// The image is dropped, not queued, so a later call must resend it.
			return;
		}
		else
		{
			// The byte count passed is the full array length, so the whole array is handed over as
			// one image.
			nativeSetBackgroundImage(imageData.length, imageData, xPos, yPos, width, height);
		}
	}

	private native static void nativeSetBackgroundImage(int length, byte[] imageData, float xPos, float yPos, float width, float height);

	private static native void nativeSetBackgroundColor(int r, int g, int b, int a);
	private static native Color nativeGetBackgroundColor();

}
