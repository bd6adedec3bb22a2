package com.philips.bluray.media.controls;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.Handler;

import java.awt.Dimension;
import java.awt.Rectangle;

import org.dvb.media.BackgroundVideoPresentationControl;
import org.dvb.media.VideoFormatControl;
import org.dvb.media.VideoTransformation;
import org.dvb.media.VideoTransformationPlatform;
import org.havi.ui.HScreenPoint;
import org.havi.ui.HScreenRectangle;

/**
 * Controls the background video, clipping, scaling and placing of the video plane.
 *
 *
 * NOTE: after changing clip rectangle, we also need to scale the cliprectangle according to
 * the required output video plane size. This is calculated according to: normalized destination
 * rect + cliprectangle (= video with aspect ratio equal to the cliprect) + aspect ratio of output
 * resolution.
 *
 */
public class BackgroundVideoPresentationControlImpl extends
        GenericControl implements BackgroundVideoPresentationControl
{
    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    private final String ENTNAME = this.getClass().getName();

    /**
     * Constructor which calls the super class's constructor
     * @param ctrl controller which has created the control
     */
    public BackgroundVideoPresentationControlImpl(Handler ctrl)
    {
        super(ctrl);
    }

    /** native functions **/
    protected native int nativeSetClipRectangle(int x, int y, int width, int height);
    /**
     * The int-returning get, set and check natives report success as 0 and write results into the
     * passed arrays. Rectangles come back as x, y, width, height, and sizes as width, height.
     */
    protected native int nativeCheckClipRectangle(int x, int y, int width, int height, int[] clipResult);
    protected native int nativeGetClipRectangle(int[] clip);
    protected native int nativeSetDestinationRectangle(int x, int y, int width, int height);
    protected native int nativeCheckDestinationRectangle(int x, int y, int width, int height, int[] destResult);
    protected native int nativeGetDestinationRectangle(int[] dest);
    protected native int nativeGetSourceSize(int[] size);
    public native int nativeGetOutputResolution(int[] resolution);
    protected native boolean nativeSupportsClipping();
    protected native int nativeSupportsArbitraryHorizontalScaling(float[] scaling);
    protected native int nativeSupportsArbitraryVerticalScaling(float[] scaling);
    protected native int nativeGetNrOfScalingFactors(int[] nrOfFactors);
    protected native int nativeGetHorizontalScalingFactors(float[] factors, int arraySize, int[] nrOfFactors);
    protected native int nativeGetVerticalScalingFactors(float[] factors, int arraySize,  int[] nrOfFactors);
    protected native byte nativeGetPositioningCapability();
    protected native int nativeSetPanAndScanMode();
    protected native int nativeSetPlatformManagedMode();
    protected native int nativeGetAspectRatio();
    protected native boolean nativeIsSecondaryVideoPresent();

    /**
     * Calculates how much is clipped and scaled in the video and places it according to specified
     * values (i.e. clip the video so that part of it is in the right top corner).
     *
     * NOTE that this function scales the cliprectangle to the actual output resolution
     * so the effect can be seen immediately after calling this function.
     * @param transform
     *          VideoTransformation describing the required clipping and scaling.
     *
     * @return true if call is successful, false if not
     **/
    public boolean setVideoTransformation(VideoTransformation transform)
    {

        Log.debug(ENTNAME,"entering BackgroundVideoPresentationControlImpl.setVideoTransformation()");

        if (transform == null)
        {
            return false;
        }

        // This check comes before the mode checks, so pan-and-scan and platform-managed requests
        // are also refused while secondary video is present.
        if (nativeIsSecondaryVideoPresent() == true)
        {
            Log.error(ENTNAME,"Scaling is not allowed when secondary video is present");
            return false;
        }

        Log.debug(ENTNAME,"setVideoTransformation(): isPanAndScan="+transform.isPanAndScan());
        // Pan-and-scan and platform-managed modes end the call here. The clip region, position and
        // scaling factors of the transformation are then not applied.
        if (transform.isPanAndScan() == true)
        {
            /* pan and scan mode command */
            return nativeSetPanAndScanMode() != 0;
        }

        // Only a VideoTransformationPlatform carries the platform-managed flag; a plain
        // VideoTransformation goes straight to clipping.
        if (transform instanceof VideoTransformationPlatform)
        {
            Log.debug(ENTNAME,"setVideoTransformation(): isPlatformManaged="+((VideoTransformationPlatform)transform).isPlatformManaged());
            if (((VideoTransformationPlatform)transform).isPlatformManaged() == true)
            {
                /* platform managed mode */
                return nativeSetPlatformManagedMode() != 0;
            }
        }

        Rectangle rect = transform.getClipRegion();
        if (rect == null)
        {
            Log.debug(ENTNAME,"rect is null");
            return false;
        }

        Log.debug(ENTNAME,"setVideoTransformation(): setting clip rectangle, x="+rect.x+", y="+rect.y+", w="+rect.width+", h="+rect.height);
        // The clip is applied before anything else is checked, so a later failure returns false
        // with the new clip already in place.
        if (nativeSetClipRectangle(rect.x, rect.y, rect.width, rect.height) != 0)
        {
            Log.error(ENTNAME,"Native failed to clip Rectangle, x="+rect.x+", y="+rect.y+", w="+rect.width+", h="+rect.height);
            return false;
        }

        /* the destination rectangle is placed relative to the output resolution */
        int[] resolution = new int[2];
        if(nativeGetOutputResolution(resolution)!= 0)
        {
            Log.error(ENTNAME,"Native failed to get the output resolution.");
            return false;
        }

        // Position is normalized (0..1) and is scaled by the output resolution; size is the clip
        // size times the scaling factors. Example: x 0.5 on a 1920-wide output gives 960, and clip
        // width 960 with factor 2.0 gives 1920.
        HScreenPoint videoPos = transform.getVideoPosition();
        float[] sc = transform.getScalingFactors();
        if(nativeSetDestinationRectangle(trunc(videoPos.x * resolution[0]), trunc(videoPos.y * resolution[1]), trunc(rect.width * sc[0]), trunc(rect.height * sc[1]))!= 0)
        {
            Log.error(ENTNAME,"Native failed to clip Rectangle");
            return false;
        }

        Log.debug(ENTNAME,"Leaving setVideoTransformation()");
        return true;
    }

    /**
     * Rebuilds a transformation from the current native clip and destination rectangles. Returns
     * null if any of the three native reads fails.
     */
    public VideoTransformation getVideoTransformation()
    {
	int[] clip = new int[4];
    	int[] dest = new int[4];
    	int[] resolution = new int[2];
    	if (nativeGetClipRectangle(clip) != 0) 
    	{
    	     Log.error(ENTNAME, "Native failed to get cliprectangle parameters");
    	     return null;
    	}
    	
    	if (nativeGetDestinationRectangle(dest) != 0) 
    	{
    	     Log.error(ENTNAME, "Native failed to get scaling parameters");
    	     return null;
    	}

	Rectangle clipRect = new Rectangle(clip[0], clip[1], clip[2], clip[3]);
	if(nativeGetOutputResolution(resolution)!= 0)
	{
		Log.error(ENTNAME,"Native failed to get the output resolution.");
        	return null;
	}
	// Example: destination x 960 on a 1920-wide output gives a normalized x of 0.5.
	float normX = (float)(dest[0]) / (float)(resolution[0]);
	float normY = (float)(dest[1]) / (float)(resolution[1]);
	HScreenPoint pos = new HScreenPoint (normX, normY);
	// Scale is destination size over clip size, e.g. clip width 960 and destination width 1920
	// give 2.0.
	float scalW = (float)(dest[2]) / (float)(clip[2]);
	float scalH = (float)(dest[3]) / (float)(clip[3]);
	return new VideoTransformation(clipRect,scalW, scalH, pos);
     }

    /**
     * Asks the native layer which clip rectangle it would accept for wanted, without applying it.
     * Returns null when wanted has no clip region or when a check fails.
     */
    public VideoTransformation getClosestMatch(VideoTransformation wanted)
    {

	int[] checkClipResult = new int[4];
    	int[] checkDestResult = new int[4];
	float[] sc = new float[2];
	int[] resolution = new int[2];
	// the wanted position in output pixels stays 0,0 when wanted has no position.
	int destWidth = 0; int destHeight = 0; int destX = 0; int destY = 0;
	// the returned scaling factors are the checked destination size over the checked clip size
	float scaleX = 0; float scaleY = 0;
    
	HScreenPoint checkPos = null;
	Rectangle checkRect = null;
	HScreenPoint wantedPos = wanted.getVideoPosition();	
	Rectangle wantedRect = wanted.getClipRegion();
	
	if(nativeGetOutputResolution(resolution)!= 0)
	{
		Log.error(ENTNAME,"Native failed to get the output resolution.");
        	return null;
	}
	if (wantedPos != null)
	{
		destX = trunc(wantedPos.x * resolution[0]);
		destY = trunc(wantedPos.y * resolution[1]);
	}
	// Index 0 is the horizontal factor and index 1 the vertical one, as in setVideoTransformation.
	sc = wanted.getScalingFactors(); 
	if (wantedRect != null)
	{
		destWidth = trunc(wantedRect.width * sc[0]);
		destHeight = trunc(wantedRect.height * sc[1]);

		if (nativeCheckClipRectangle(wantedRect.x, wantedRect.y, wantedRect.width, wantedRect.height, checkClipResult) != 0) 
		{
		     Log.error(ENTNAME, "Native failed to get cliprectangle parameters");
		     return null;
		}
    
		// A result is returned only if both the clip check and the destination check succeed.
		if (nativeCheckDestinationRectangle(destX, destY, destWidth, destHeight, checkDestResult) != 0) 
		{
		     Log.error(ENTNAME, "Native failed to get scaling parameters");
		     return null;
		}
      
		checkRect = new Rectangle(checkClipResult[0], checkClipResult[1], checkClipResult[2], checkClipResult[3]);

		// The returned position is the checked destination origin divided by the output resolution, e.g.
		// x 480 on a 1920-wide output gives 0.25.
		float normX = (float)checkDestResult[0] / (float)resolution[0];
		float normY = (float)checkDestResult[1] / (float)resolution[1];
		scaleX = (float)checkDestResult[2] / (float)checkClipResult[2];
		scaleY = (float)checkDestResult[3] / (float)checkClipResult[3];
      
		checkPos = new HScreenPoint (normX, normY);
	}
    	else
	{
	    return null;
	}

	return new VideoTransformation(checkRect, scaleX, scaleY, checkPos);
    }

    /**
     * Get the size of the source video.
     *
     * @return Dimension
     *         the size of the video in pixels or null if failed to retrieve the size
     *         from video engine
     */
    public Dimension getInputVideoSize()
    {
        int[] size = new int[2];
        if (nativeGetSourceSize(size) == 0)
        {
            return new Dimension(size[0],size[1]);
        }
        else
        {
            Log.error(ENTNAME,"Native failed to get input video size");
            return null;
        }
    }

    /**
     * Get the output size of the video, as given by the width and height of the
     * destination rectangle.
     *
     * @return Dimension
     *             returns Dimension object describing the video plane size or null if failed to
     *             retrieve the video rectangle
     **/
    public Dimension getVideoSize()
    {
        int[] dest = new int[4];
        if (nativeGetDestinationRectangle(dest) != 0)
        {
             Log.error(ENTNAME,"Native failed to get cliprectangle parameters");
             return null;
        }
        return new Dimension(dest[2], dest[3]);
    }

    /**
     * Get the area in the xlet coordinates that is visible active area of the background video.
     *
     * End user uses this method to see what the active video area is.
     *
     * @return HScreenRectangle
     *             returns HScreenRectangle object describing the visible active video rectangle
     **/

    public HScreenRectangle getActiveVideoArea()
    {
        // The area required by end user is determined by two main factors:
        //
        // 1) clip rectangle
        // 	determined by the orientation and zoom factor.
        //
        // 2) destination rectangle (source destination rectangle represents the desired scaled size of area
	//   defined by the clip rectangle.
        //	output reflects pixel aspect ratio (depending on video format)
        //	and position of clipped area on HD video plane.
        //
        // Furthermore the resulting destination rectangle must conform to the horizontal and vertical
        // dimension with the least (scale down/up) ratio.
        // Thus the destination rectangle should describe actual visible area of desired clip area
        // in or outside display

	int[] ssize = new int[2];
	int[] resolution = new int[2];
	int[] clip = new int[4];
	int[] dest = new int[4];
	float par = 1.0f;

	// The source size is read first because it selects the pixel aspect ratio applied to the clip
	// width.
	if(nativeGetSourceSize(ssize) != 0) 
	{
	     Log.error(ENTNAME,"Native failed to get input video size");
	     return null;
	}

    	// pixel aspect ratio correction of the clip width
    	switch (nativeGetAspectRatio()) 
    	{
         	case VideoFormatControl.ASPECT_RATIO_4_3:
    	           // Only 720x480 and 720x576 sources get a correction; any other size keeps par
    	           // at 1.0.
    	           if (ssize[0] == 720 && ssize[1] == 480)
    	           {
    	                  // 480i
    	                  par = 1.125f;
    	           }
    	           else if (ssize[0] == 720 && ssize[1] == 576)
    	           {
    	                  // 576i
    	                  par = 0.9375f;
    	           }
    	           break;

          case VideoFormatControl.ASPECT_RATIO_16_9:
                   if (ssize[0] == 720 && ssize[1] == 480)
                   {
                       // 480i
                       par = 0.84375f;
                   }
                   else if (ssize[0] == 720 && ssize[1] == 576)
                   {
                       // 576i
                       par = 0.703125f;
                   }
                   break;

          // Any aspect ratio value other than 4:3 or 16:9 leaves the clip width uncorrected.
          default:
      			{
      				par = 1.0f;
      			}
    	 }

    	 if (nativeGetClipRectangle(clip) != 0) 
    	 {
    	     Log.error(ENTNAME, "Native failed to get cliprectangle parameters");
    	     return null;
    	 }
         // Example: a 720-wide clip with par 1.125 becomes 810, and trunc drops any fraction.
         clip[2] = trunc(((float)clip[2] * par));

    	 if (nativeGetDestinationRectangle(dest) != 0) 
    	 {
    	     Log.error(ENTNAME, "Native failed to get scaling parameters");
    	     return null;
    	 }

	float activeX = 1.0f;
	float activeY = 1.0f;

	// Each ratio is how much the destination stretches the clip along one axis. The smaller ratio
	// is kept for both axes, so the whole clip fits inside the destination without distortion.
	activeX = (float)(dest[2]) / (float)(clip[2]);
	activeY = (float)(dest[3]) / (float)(clip[3]);

	// Example: clip 720x576 into destination 1920x1080 gives ratios 2.667 and 1.875. The width
	// becomes 1.875 * 720 = 1350, centered by moving x right by (1920 - 1350) / 2 = 285. activeX
	// is reused here to hold that pixel width.
	if (activeX > activeY)
	{
		activeX = trunc(activeY * (float)(clip[2])); //new w
		float newX = (float)(dest[2] - activeX)/2;
		dest[0] = dest[0] + trunc(newX);
		dest[2] = trunc(activeX);
	}
	else
	{
		// Otherwise the height shrinks and the rectangle is centered vertically, moving y down by
		// half the leftover height.
		activeY = trunc(activeX * (float)(clip[3])); // new h
		float newY = (float)(dest[3] - activeY)/2;
		dest[1] = dest[1] + trunc(newY);
		dest[3] = trunc(activeY);
	}

    	if(nativeGetOutputResolution(resolution)!= 0)
    	{
            Log.error(ENTNAME,"Native failed to get the output resolution.");
            return null;
    	}

	// The result is normalized to the output resolution, e.g. width 1350 on 1920 gives about
	// 0.703.
	float normX = (float)dest[0] / (float)resolution[0];
	float normY = (float)dest[1] / (float)resolution[1];
	float normW = (float)dest[2] / (float)resolution[0];
	float normH = (float)dest[3] / (float)resolution[1];
		        	
        return new HScreenRectangle(normX ,normY ,normW, normH);
    }

    /**
     * Same as getActiveVideoArea() with clipping to visible area that is within
     * the display area of the MPEG plane of the current player.
     *
     * @return HScreenRectangle
     *         returns HScreenRectangle object describing the video rectangle or null
     *         if failed to get rectangle
     *
     */
    public HScreenRectangle getActiveVideoAreaOnScreen() {
        // getActiveVideoArea builds a new rectangle on each call, so adjusting it in place affects
        // no other caller.
        HScreenRectangle hscr = getActiveVideoArea();
        if (hscr != null) {
	        // A negative origin first shrinks width or height by the part off screen. The origin is
	        // then clamped into 0..1, and then width and height are trimmed so the
	        // far edges stay at or below 1. Example: x 0.8 with width 0.4 keeps x and trims width
	        // to 0.2.
	        if (hscr.x < 0) hscr.width = Math.max(0, hscr.width + hscr.x);
	        if (hscr.y < 0) hscr.height = Math.max(0, hscr.height + hscr.y);
	        hscr.x = Math.max(0, hscr.x);
	        hscr.x = Math.min(1, hscr.x);
	        hscr.y = Math.max(0, hscr.y);
	        hscr.y = Math.min(1, hscr.y);

	        if (hscr.x + hscr.width > 1) 
		{
	            hscr.width = 1 - hscr.x;
	        }
	        if (hscr.y + hscr.height > 1)
		{
	            hscr.height = 1 - hscr.y;
	        }
        }
	return hscr;
    }

    /**
     * get the area in the xlet coordinates of the total quad.
     *
     * End user uses this method to see what the total quad is.
     *
     * @return HScreenRectangle
     *             returns HScreenRectangle object describing the total video rectangle
     **/

    public HScreenRectangle getTotalVideoArea()
    {
        // The area required by end user is determined by two main factors:
        //
        // 1) clip rectangle
        // 	determined by the orientation and zoom factor.
        //
        // 2) destination rectangle (source destination rectangle represents the desired scaled size of area
	//   defined by the clip rectangle.
        //      output reflects pixel aspect ratio (depending on video format)
        //      and position of clipped area on HD video plane.
        //
        // Furthermore the resulting destination rectangle must conform to the horizontal and vertical
        // dimension with the least (scale down/up) ratio.
        // Thus the destination rectangle should describe actual visible area of desired clip area

	int[] ssize = new int[2];
	int[] resolution = new int[2];
	int[] clip = new int[4];
	int[] dest = new int[4];
	float par = 1.0f;

	// The steps below match getActiveVideoArea step for step. A change to one needs the same
	// change in the other to keep their results alike.
	if(nativeGetSourceSize(ssize) != 0) 
	{
	     Log.error(ENTNAME,"Native failed to get input video size");
	     return null;
	}

    	// pixel aspect ratio correction of the clip width
    	switch (nativeGetAspectRatio()) 
    	{
	         case VideoFormatControl.ASPECT_RATIO_4_3:
	                if (ssize[0] == 720 && ssize[1] == 480)
	                {
				// 480i
				par = 1.125f;
	                 }
	                 else if (ssize[0] == 720 && ssize[1] == 576)
	                 {
				// 576i
				par = 0.9375f;
	            }
	            break;

         	 case VideoFormatControl.ASPECT_RATIO_16_9:
	                if (ssize[0] == 720 && ssize[1] == 480)
	                {
				// 480i
				par = 0.84375f;
			}
            		else if (ssize[0] == 720 && ssize[1] == 576)
	               	{
				// 576i
				par = 0.703125f;
			}
              		break;

      		default:
      		{
      			par = 1.0f;
      		}
    	 }

    	 if (nativeGetClipRectangle(clip) != 0) 
    	 {
    	     Log.error(ENTNAME, "Native failed to get cliprectangle parameters");
    	     return null;
    	 }
         // The same pixel aspect correction as the active area, e.g. 720 * 0.9375 = 675.
         clip[2] = trunc(((float)clip[2] * par));

    	 if (nativeGetDestinationRectangle(dest) != 0) 
    	 {
    	     Log.error(ENTNAME, "Native failed to get scaling parameters");
    	     return null;
    	 }

	float activeX = 1.0f;
	float activeY = 1.0f;

	activeX = (float)(dest[2]) / (float)(clip[2]);
	activeY = (float)(dest[3]) / (float)(clip[3]);

	// This fits the corrected clip into the destination using the smaller axis ratio and centers
	// it along the other axis.
	if (activeX > activeY)
	{
		activeX = trunc(activeY * (float)(clip[2])); //new w
		float newX = (float)(dest[2] - activeX)/2;
		dest[0] = dest[0] + trunc(newX);
		dest[2] = trunc(activeX);
	}
	else
	{
		activeY = trunc(activeX * (float)(clip[3])); // new h
		float newY = (float)(dest[3] - activeY)/2;
		dest[1] = dest[1] + trunc(newY);
		dest[3] = trunc(activeY);
	}

    	if(nativeGetOutputResolution(resolution)!= 0)
    	{
    	    Log.error(ENTNAME,"Native failed to get the output resolution.");
    	    return null;
    	}

	float normX = (float)dest[0] / (float)resolution[0];
	float normY = (float)dest[1] / (float)resolution[1];
	float normW = (float)dest[2] / (float)resolution[0];
	float normH = (float)dest[3] / (float)resolution[1];
		        	
        return new HScreenRectangle(normX ,normY ,normW, normH);
     }
    

    /**
     * same as getTotalVideoArea() with clipping to visible area that is within the
     * display area of the MPEG plane of the current player.
     *
     * @return HScreenRectangle
     *         returns HScreenRectangle object describing the video rectangle
     *         or null if failed to get rectangle
     */
    public HScreenRectangle getTotalVideoAreaOnScreen() 
    {
        // This applies the same clamping to the screen as getActiveVideoAreaOnScreen, on a
        // rectangle freshly built by getTotalVideoArea.
        HScreenRectangle hscr = getTotalVideoArea();
        if (hscr != null) 
        {
            if (hscr.x < 0) hscr.width = Math.max(0, hscr.width + hscr.x);
            if (hscr.y < 0) hscr.height = Math.max(0, hscr.height + hscr.y);
            hscr.x = Math.max(0, hscr.x);
            hscr.x = Math.min(1, hscr.x);
            hscr.y = Math.max(0, hscr.y);
            hscr.y = Math.min(1, hscr.y);
            if (hscr.x + hscr.width > 1) 
            {
            	hscr.width = 1 - hscr.x;
            }
            if (hscr.y + hscr.height > 1) 
            {
            	hscr.height = 1 - hscr.y;
            }
        }
	return hscr;
    }

    /**
     * Check whether the video engine supports clipping of the video output
     * @return boolean
     *         true if the video engine supports clipping of the video output,
     *         false otherwise
     */
    public boolean supportsClipping() 
    {
        return nativeSupportsClipping();
    }

    /**
     * Clip the video to the rectangle specified in coordinates of the video,
     * so relative to the image size as delivered by the video decoder.
     *
     * @param  rect
     *         the rectangle of the video to display in coordinates of the video
     *          image
     * @return Rectangle
     *         the actual clipped rectangle or null if rectangle could not be set.
     * @throws NullPointerException
     *         if the rectangle is null
     */
    public Rectangle setClipRegion(Rectangle rect) 
    {
        // Clip the video plane
        if (nativeSetClipRectangle(rect.x, rect.y, rect.width, rect.height) != 0) 
        {
             Log.error(ENTNAME,"Native failed to clip Rectangle");
             return null;
        }
        return getClipRegion();
    }

    /**
     * Get the current clip region (in video image coordinates) of the
     * BackgroundVideoPresentationControl.
     *
     * @return Rectangle
     *         the rectangle of the video that is currently displayed in video image
     *         coordinates or null if the current clip region could not be retrieved
     */
    public Rectangle getClipRegion() 
    {
	int[] clip = new int[4];
        if (nativeGetClipRectangle(clip) == 0)
        {
            return new Rectangle(clip[0], clip[1], clip[2], clip[3]);
        }

	Log.error(ENTNAME,"Native failed to get clipRegion");
        return null;
    }

    /**
     * Check whether the video engine supports arbitrary scaling in the
     * horizontal direction.
     *
     * @return float[]
     *         if arbitrary scaling is supported, the method returns only two elements
     *         array. The first is the minimum scaling factor supported, the second
     *         the maximum scaling factor supported. If no scale factors are
     *         available, zero-size array is returned; null if native call failed.
     */
    public float[] supportsArbitraryHorizontalScaling() 
    {
	float[] scale = new float[2];
        // Both factors being zero means no arbitrary scaling, reported as an empty array; a failed
        // native call is reported as null.
        if (nativeSupportsArbitraryHorizontalScaling(scale) == 0)
        {
            // check scaling factors
            if (scale[0] == 0 && scale[1] == 0)
            {
                Log.error(ENTNAME,"Arbitrary horizontal caling factors are not available");
                return new float[0];
            }
            else
            {
                return scale;
            }
        }
        else
        {
            Log.error(ENTNAME,"Native failed to get arbitrary horizontal caling factors");
        }
        return null;
    }

    /**
     * Check whether the video engine supports arbitrary scaling in the
     * vertical direction.
     *
     * @return float[]
     *         if arbitrary scaling is supported, the method returns only two elements
     *         array. The first is the minimum scaling factor supported, the second
     *         the maximum scaling factor supported. If no scale factors are
     *         available, zero-size array is returned; null if native call failed.
     */
    public float[] supportsArbitraryVerticalScaling() 
    {
	float[] scale = new float[2];
        // Both factors being zero means no arbitrary vertical scaling (empty array); a failed
        // native call gives null.
        if (nativeSupportsArbitraryVerticalScaling(scale) == 0)
        {
            // check vertical scaling factors
            if (scale[0] == 0 && scale[1] == 0)
            {
                Log.error(ENTNAME,"Arbitrary vertical caling factors are not available");
                return new float[0];
            }
            else
            {
                return scale;
            }
        }
        else
        {
            Log.error(ENTNAME,"Native failed to get arbitrary vertical scaling factors");
        }
        return null;
    }

    /**
     * Return a list of possible horizontal scaling factors.
     *
     * @return float[]
     *         float array with all available horizontal scaling factors, can be empty
     *            if no horizontal scaling factors are known,
     *                null if horizontal scaling factor list could not be retrieved.
     */
    public float[] getHorizontalScalingFactors() 
    {
    	int[] retSize = new int[1];
 	 
	// get the number of scaling factors first
 	int[] nrOfFactors = new int[2];
 	// Index 0 of nrOfFactors is the horizontal count and index 1 the vertical count. The
 	// horizontal buffer is sized from index 0.
 	if (nativeGetNrOfScalingFactors(nrOfFactors) != 0)
    	{
        	Log.error(ENTNAME,"Native failed to get the number of scaling factors");
        	return null;
    	}
    	
 	float[] nativeFactors = new float[nrOfFactors[0]];
 	if (nativeGetHorizontalScalingFactors(nativeFactors, nrOfFactors[0], retSize) != 0) 
    	{
        	Log.error(ENTNAME,"Native failed to get horizontal scaling factors");
        	return new float[0];
    	}
 	 
    	float[] factors = new float[retSize[0]];
    	// Copying stops at the smaller of the returned count and the buffer size. A returned count
    	// larger than the buffer leaves the extra entries at 0.
    	for(int i = 0; i < retSize[0] && i < nrOfFactors[0]; i++)
    	{
        	factors[i] = nativeFactors[i];
    	}
        return factors;
    }

    /**
     * Return a list of possible vertical scaling factors
     *
     * @return float[]
     *         float array with all available vertical scaling factors,
     *         can be empty if no vertical scaling factors are known,
     *         null if the number of scaling factors could not be retrieved.
     */   
    public float[] getVerticalScalingFactors() 
    {
    	int[] retSize = new int[1];

	// get the number of scaling factors first
	int[] nrOfFactors = new int[2];
    	// The vertical buffer is sized from index 1 of the shared count.
    	if (nativeGetNrOfScalingFactors(nrOfFactors) != 0)
    	{
        	Log.error(ENTNAME,"Native failed to get the number of scaling factors");
        	return null;
    	}

	float[] nativeFactors = new float[nrOfFactors[1]];
    	if (nativeGetVerticalScalingFactors(nativeFactors, nrOfFactors[1], retSize) != 0)
    	{
            	Log.error(ENTNAME,"Native failed to get vertical scaling factors");
            	return new float[0];
    	}

    	float[] factors = new float[retSize[0]];
    	// The copy is bounded by both counts, so the buffer is never read past its end.
    	for(int i = 0; i < retSize[0] && i < nrOfFactors[1]; i++)
    	{
            	factors[i] = nativeFactors[i];
    	}
    	return factors;
   }

    /**
     * Queries the positioning capabilities of the BackgroundVideoPresentation
     * control, i.e. which positioning of the video image is supported.
     * @return byte
     *         bit mask describing the positioning supported.
     *         The bit mask has the following values:
     *         POSITION_TOP_LEFT
     *         POSITION_TOP
     *         POSITION_TOP_RIGHT
     *         POSITION_LEFT
     *         POSITION_CENTER
     *         POSITION_RIGHT
     *         POSITION_BOTTOM_LEFT
     *         POSITION_BOTTOM
     *         POSITION_BOTTOM_RIGHT
     */
    public byte getPositioningCapability() 
    {
        return nativeGetPositioningCapability();
    } 

    /**
     * Out-of-range values and NaN (every comparison with NaN is false) are logged and become 0
     * instead of a saturated int. The Java cast itself truncates toward zero, so -1.7 gives -1.
     */
    private int trunc(float a) {
        if (a >= -2147483648.0 && a <= 2147483647) {
            return ((int)a);
        } else {
            Log.error(ENTNAME, "" + a + " out of integer bounds");
            return (0);
        }
    }
}
