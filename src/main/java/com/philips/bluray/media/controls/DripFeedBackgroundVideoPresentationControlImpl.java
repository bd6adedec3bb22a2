/*
 * Reports the geometry of background video from three native queries (source size, output
 * resolution and aspect ratio) and offers no real transformation support. The only accepted
 * transformation is the unscaled one anchored at the origin, and the getters rebuild that form
 * from the native source size on each call. The active area is the source size, widened or
 * narrowed by an aspect factor, as fractions of the output resolution. The on-screen variants
 * clamp it to the unit square. Clipping is unsupported and scaling is fixed at 1. Every getter
 * that depends on a native query returns null when that query fails.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.Handler;

import java.awt.Dimension;
import java.awt.Rectangle;

import org.dvb.media.BackgroundVideoPresentationControl;
import org.dvb.media.VideoFormatControl;
import org.dvb.media.VideoTransformation;
import org.havi.ui.HScreenPoint;
import org.havi.ui.HScreenRectangle;

/** Defines the controls that operate on background video. */
public class DripFeedBackgroundVideoPresentationControlImpl
		extends GenericControl implements BackgroundVideoPresentationControl 
	{

	/** The entity name. */
	private final String ENTNAME = this.getClass().getName();

	/**
	 * The code treats a return of 0 as success, with width in sourceSize[0] and height in
	 * sourceSize[1].
	 */
	native protected int nativeGetDripFeedSourceSize(int[] sourceSize);

	/**
	 * The result is compared against the VideoFormatControl aspect ratio constants, and any other
	 * value leaves the aspect factor at 1.
	 */
	native protected int nativeGetAspectRatio();

    native protected int nativeGetOutputResolution(int[] outputResolution);

	/** Builds a new <code>BackgroundVideoPresentationControl</code> object */
	public DripFeedBackgroundVideoPresentationControlImpl(Handler controller)
	{
		super(controller);
	}

	/** Sets the video transformation for the background video stream. */
	public boolean setVideoTransformation(
		VideoTransformation videoTransformation) 
	{
		//the only transformation that is allowed is the unscaled one covering the output resolution.
		
		int[] resolution = new int[2];
		// A nonzero native result means no output size is known, so every request is rejected.
		if (nativeGetOutputResolution(resolution) != 0)
		{
			Log.error(ENTNAME,"Native failed to retreive the output resolution");
			return false;
		}
		
		Dimension outputSize = new Dimension(resolution[0],resolution[1]);
		
		Rectangle srcRect = new Rectangle(0,0,outputSize.width,outputSize.height);
		VideoTransformation vt= new VideoTransformation
		(
			srcRect,
			1.0f,
			1.0f,
			new HScreenPoint(0f,0f)
		);
		
		// Nothing is stored; the call only reports whether the request equals the single supported
		// form, using VideoTransformation.equals.
		return vt.equals(videoTransformation);
	}

	public VideoTransformation getVideoTransformation() 
	{

		// The clip rectangle is built from the source size, not the output size, and null comes
		// back when the native size query fails.
		Dimension size = getInputVideoSize();
		if (size == null)
		{
			return null;
		}
		
		Rectangle srcRect = new Rectangle(0,0,size.width,size.height);
		return new VideoTransformation
		(
			srcRect,
			1.0f,
			1.0f,
			new HScreenPoint(0f,0f)
		);
	}

	/**
	 * The requested transformation is ignored, and the same unit-scale form as
	 * getVideoTransformation is returned.
	 */
	public VideoTransformation getClosestMatch(
			VideoTransformation videoTransformation) 
	{
		//The same as the input video size is used.
		Dimension size = getInputVideoSize();
		if (size == null)
		{
			return null;
		}
		
		Rectangle srcRect = new Rectangle(0,0,size.width,size.height);
		return new VideoTransformation
		(
			srcRect,
			1.0f,
			1.0f,
			new HScreenPoint(0f,0f)
		);
		
	}

	/**
	 * Query the size of the intermediate video prior to any transformations 
	 * being applied (in pixels). 
	 */
	public Dimension getInputVideoSize() {
		int[] inputSize = new int[2];
		// On success the two array slots become width and height, for example 720 and 576.
		if(nativeGetDripFeedSourceSize(inputSize) == 0)
			return new Dimension(inputSize[0], inputSize[1]);
		else
		{
			Log.error(ENTNAME,"Native failed to retreive the dripfeed size");
			return null;
		}
	}
	
	public Dimension getVideoSize() 
	{
		return getInputVideoSize();
	}

	/** Query the portion of the video that is being presented. */
	public HScreenRectangle getActiveVideoArea() 
	{
		int[] outputRes = new int[2];
		float aspectFactor = 1.0f;
		Dimension inputRes = getInputVideoSize();
		if (inputRes == null)
		{
			return null;
		}
		//scale the width of 720x480 and 720x576 sources according to the aspect ratio
		switch (nativeGetAspectRatio())
		{
			// For example, a 720x480 source at 4:3 gives 720*1.125=810 pixels of width, and with
			// 1920x1080 output the area is 810/1920=0.421875 by 480/1080≈0.444.
			case VideoFormatControl.ASPECT_RATIO_4_3:
				if ((inputRes.width ==720) && (inputRes.height ==480))
				{
					aspectFactor = 1.125f;
				}
				else if ((inputRes.width == 720) && (inputRes.height == 576))
				{
					aspectFactor = 0.9375f;
				}

				break;
			case VideoFormatControl.ASPECT_RATIO_16_9:
				if ((inputRes.width ==720) && (inputRes.height ==480))
				{
					aspectFactor = 0.84375f;
				}
				else if ((inputRes.width == 720) && (inputRes.height == 576))
				{
					aspectFactor = 0.703125f;
				}
				break;
		}

		if( nativeGetOutputResolution( outputRes ) != 0 )
		{
			Log.error(ENTNAME,"Native failed to get the output resolution.");
			return null;
		}
		
		// Truncation drops the fraction before normalizing, so 720*0.703125=506.25 becomes 506.
		float width = (trunc(inputRes.width * aspectFactor));
		
        // Both dimensions become fractions of the output resolution, and values above 1 are
        // possible here.
        width = width/(float)outputRes[0];
        float height = (float)(inputRes.height)/(float)outputRes[1];
        HScreenRectangle activeArea = new HScreenRectangle(0f, 0f, width, height);
        return activeArea;
        
	}

	public HScreenRectangle getActiveVideoAreaOnScreen() 
	{
		// Each call builds a fresh rectangle, so clamping its fields does not affect other
		// callers.
		HScreenRectangle rect = getTotalVideoArea();
		if(rect == null){
			return null;
		}
		
		if(rect.width > 1.0f){
			rect.width = 1.0f;
		}
		if(rect.height > 1.0f){
			rect.height = 1.0f;
		}
		return rect;
	}

	public HScreenRectangle getTotalVideoArea() 
	{
		return getActiveVideoArea();
	}

	public HScreenRectangle getTotalVideoAreaOnScreen() 
	{
		return getActiveVideoAreaOnScreen();
	}

	public boolean supportsClipping() {
		return false;
	}

	/**
	 * The requested region is ignored and the full source-size region is returned.
	 */
	public Rectangle setClipRegion(Rectangle clipRegion) {
		return getClipRegion();
	}

	public Rectangle getClipRegion() {
		Dimension size = getInputVideoSize();
		return size == null ? null : new Rectangle(size);
	}

	public float[] supportsArbitraryHorizontalScaling() {
		// The pair gives the minimum and maximum scale, both 1, so no scaling range exists.
		return new float[] {1f,1f};
	}

	public float[] supportsArbitraryVerticalScaling() {
		return new float[] {1f,1f};
	}

	public float[] getHorizontalScalingFactors() {
		return new float[] {1f};
	}

	public float[] getVerticalScalingFactors() {
		return new float[] {1f};
	}


	public byte getPositioningCapability() {
		return -1;
	}
	
    private int trunc( float f ) {
        // NaN fails both comparisons, so the negated test logs it and returns 0 as it does for
        // out-of-range values.
        if( !(f >= Integer.MIN_VALUE && f <= Integer.MAX_VALUE) ) {
            Log.error(ENTNAME,"" + f + " out of integer bounds");
            return 0;
        }
        else {
            return (int)f;
        }
    }

}
