/*
 * Maps the JavaTV video size control onto native calls that set, check and read a clip rectangle
 * (the part of the source shown) and a destination rectangle (where it lands on screen). Each
 * native call returns 0 on success, and rectangles come back through int arrays in x, y, width,
 * height order, or width, height for the source size. setSize applies the clip rectangle first and
 * the destination rectangle second, and stops at the first failure. The getters return null when
 * native reports a failure. The default size falls back to screen coordinates when native cannot
 * give the source size.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.media.util.MediaNativeLayer;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.tv.media.AWTVideoSize;
import javax.tv.media.AWTVideoSizeControl;

import org.havi.ui.HScreen;
import org.havi.ui.HVideoDevice;

public class AWTVideoSizeControlImpl extends GenericControl implements
		AWTVideoSizeControl {
	private final String ENTNAME = getClass().getName();

	public AWTVideoSizeControlImpl(Handler player) {
		super(player);
	}

	/**
	 * Refused with false while secondary video is present, since scaling is not allowed then. A
	 * null size throws before any native call is made.
	 */
	public boolean setSize(AWTVideoSize size) {
		if (size == null)
			throw new NullPointerException("Null parameter provided");

		if (MediaNativeLayer.isSecondaryVideoPresent()) {
			Log.error(ENTNAME, "Scaling is not allowed when secondary video is present");
			return false;
		}
		// clip the rectangle
		Rectangle clipRect = size.getSource();
		int result = nativeSetClipRectangle(clipRect.x, clipRect.y,
				clipRect.width, clipRect.height);
		// Any nonzero native result counts as failure; the destination step is not attempted.
		if (result != 0) {
			// by doing nothing we keep the previous size set
			Log.error(ENTNAME, "Native failed to clip rectangle");
			return false;
		}

		// Set the destination rectangle.
		Rectangle dstRect = size.getDestination();
		result = nativeSetDestinationRectangle(dstRect.x, dstRect.y,
				dstRect.width, dstRect.height);
		if (result != 0) {
			Log.error(ENTNAME, "Native failed to set Destination Rectangle");
			return false; // by doing nothing we keep the previous size set
		}

		Log.info(ENTNAME, new StringBuffer().append(
				"Video size set to : ").append(size.toString())
				.toString());
		return true;
	}

	/**
	 * Native fills the two-element array with width then height; a nonzero result gives null, so
	 * callers must check for it.
	 */
	public Dimension getSourceVideoSize() {
		int[] dimensionArray = new int[2];
		int result = nativeGetSourceSize(dimensionArray);
		if (result == 0) {
			return new Dimension(dimensionArray[0], dimensionArray[1]);
		} else {
			Log.error(ENTNAME,
					"Native failed to retrieve the source video size");

			return null;
		}
	}

	/**
	 * Asks native to check both rectangles without applying them, and builds the returned size
	 * from the rectangles native writes back. These may differ from the requested ones. Null is
	 * returned if either check fails.
	 */
	public AWTVideoSize checkSize(AWTVideoSize size) {
		if (size == null)
			throw new NullPointerException("Null parameter provided");

		Rectangle clipRect = size.getSource();

		int[] dimensionArray = new int[4];// dimensionArray[x, y, width, height]
		int result = nativeCheckClipRectangle(clipRect.x, clipRect.y,
				clipRect.width, clipRect.height, dimensionArray);

		if (result != 0) {
			Log.error(ENTNAME,
					"Native failed to check cliprectangle parameters");

			return null;
		}

		Rectangle dstRect = size.getDestination();
		int[] dstArray = new int[4]; // dstArray[x, y, width, height]
		result = nativeCheckDestinationRectangle(dstRect.x, dstRect.y,
				dstRect.width, dstRect.height, dstArray);
		if (result != 0) {
			Log.error(ENTNAME, "Native failed to check translation parameters");

			return null;
		}

		// The returned size is built from the arrays native filled in, not from the caller's
		// rectangles.
		Rectangle clipRectActual = new Rectangle(dimensionArray[0],
				dimensionArray[1], dimensionArray[2], dimensionArray[3]);
		Rectangle dstRectActual = new Rectangle(dstArray[0],
				dstArray[1], dstArray[2], dstArray[3]);

		return new AWTVideoSize(clipRectActual, dstRectActual);
	}

	/**
	 * The whole source (the screen area if native cannot report it) shown on the whole screen
	 * area that getScreenArea reports.
	 */
	public AWTVideoSize getDefaultSize() {
		// Both rectangles start at 0,0. For example, on a 1920x1080 screen with a 720x480 source
		// the result is source 0,0,720,480 and destination 0,0,1920,1080; if native fails, the
		// source is also 0,0,1920,1080.
		Rectangle destination = new Rectangle(getScreenArea());
		Dimension source = getNativeSourceSize();

		return new AWTVideoSize(source == null ? destination : new Rectangle(source), destination);
	}

	/**
	 * Reads back the rectangles native currently applies, so after a successful setSize this gives
	 * what native accepted. Returns null if either read fails.
	 */
	public AWTVideoSize getSize() {
		// clip rectangle
		int[] dimensionArray = new int[4];// dimensionArray[x, y, width,
											// height]
		int result = nativeGetClipRectangle(dimensionArray);
		if (result != 0) {
			Log.error(ENTNAME,
					"Native failed to get cliprectangle parameters");
			return null;
		}
		// x=dimensionArray[0], y=dimensionArray[1], width=dimensionArray[2],
		// height=dimensionArray[3]

		// destination rectangle
		int[] dstArray = new int[4]; // dstArray[x, y, width, height]
		result = nativeGetDestinationRectangle(dstArray);
		if (result != 0) {
			Log.error(ENTNAME,
					"Native failed to get destinationrectangle parameters");
			return null;
		}
		// x=dstArray[0], y=dstArray[1], width=dstArray[2],
		// height=dstArray[3]

		Rectangle clipRect = new Rectangle(dimensionArray[0],
				dimensionArray[1], dimensionArray[2], dimensionArray[3]);
		Rectangle dstRect = new Rectangle(dstArray[0], dstArray[1],
				dstArray[2], dstArray[3]);
		return new AWTVideoSize(clipRect, dstRect);
	}

	// native calls
	protected native int nativeSetClipRectangle(int x, int y, int width,
			int height);

	protected native int nativeCheckClipRectangle(int x, int y, int width,
			int height, int[] ret);

	protected native int nativeGetClipRectangle(int[] dimensions);

	protected native int nativeSetDestinationRectangle(int x, int y,
			int width, int height);

	protected native int nativeCheckDestinationRectangle(int x, int y,
			int width, int height, int[] ret);

	protected native int nativeGetDestinationRectangle(int[] dimensions);

	protected native int nativeGetSourceSize(int[] dimensions);

	/**
	 * Get the screen resolution or size.
	 * 
	 * @return the screen dimensions
	 */
	protected Dimension getScreenArea() {
		// The resolution comes from the current configuration of the default HAVi video device on
		// the default screen.
		HVideoDevice dev = HScreen.getDefaultHScreen()
				.getDefaultHVideoDevice();
		return dev.getCurrentConfiguration().getPixelResolution();
	}

	// Source video size as reported by native, or null on failure
	private Dimension getNativeSourceSize() {
		int[] dimensionArray = new int[2];
		int result = nativeGetSourceSize(dimensionArray);
		if (result != 0) {
			return null;
		} else {
			return new Dimension(dimensionArray[0], dimensionArray[1]);
		}
	}
}
