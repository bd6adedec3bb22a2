/*
 * Holds one display setup: resolution codes for the video, graphics and background planes, plus
 * interlacing, keep-resolution, still-image and aspect-ratio settings. It also carries three
 * changed flags that the device manager fills in after a native change. Native methods copy the
 * setup from and to the native layer, and initIDs runs in the static initializer before any of
 * them can be used. isValidConfiguration holds the rules for which plane combinations are allowed,
 * and getDimension turns a resolution code into pixels.
 */
package com.philips.bluray.graphics.devices;

import java.awt.Dimension;

public class BDJDeviceConfig implements Cloneable
{
	public final static int ASPECT_4_3   = 1;
	public final static int ASPECT_16_9  = 2;

	/**
	 * These flags are compared in equals but left out of hashCode, which still gives equal objects
	 * equal hashes.
	 */
	private boolean graphicsChanged = false;
	private boolean videoChanged = false;
	private boolean backgroundChanged = false;
	private static final native void initIDs();

	static {
		initIDs();
	}
	
	public	boolean stillImage = true;
	/**
	 * The defaults put all three planes on code 1 (1920x1080), which isValidConfiguration accepts.
	 */
	public	int videoResolution = 1;
	public	int graphicsResolution = 1;
	public	int backgroundResolution = 1;
	public boolean keepResolution = false;
	public boolean interlacedDisplay = true;
	public int aspectRatio = ASPECT_16_9;

	public int getAspectRatio() {
		return aspectRatio;
	}

	public void setAspectRatio(int aspectRatio) {
		this.aspectRatio = aspectRatio;
	}

	public int getBackgroundResolution() {
		return backgroundResolution;
	}

	public void setBackgroundResolution(int backgroundResolution) {
		this.backgroundResolution = backgroundResolution;
	}

	public boolean isInterlacedDisplay() {
		return interlacedDisplay;
	}

	public void setInterlacedDisplay(boolean interlacedDisplay) {
		this.interlacedDisplay = interlacedDisplay;
	}

	public int getGraphicsResolution() {
		return graphicsResolution;
	}

	public void setGraphicsResolution(int graphicsResolution) {
		this.graphicsResolution = graphicsResolution;
	}

	public boolean isKeepResolution() {
		return keepResolution;
	}

	public void setKeepResolution(boolean keepResolution) {
		this.keepResolution = keepResolution;
	}

	public int getVideoResolution() {
		return videoResolution;
	}

	public void setVideoResolution(int videoResolution) {
		this.videoResolution = videoResolution;
	}


	/**
	 * Every field is a primitive, so the copy shares no state with the original.
	 */
	public final Object clone() throws CloneNotSupportedException {
		BDJDeviceConfig copy = (BDJDeviceConfig)super.clone();
		copy.graphicsChanged=graphicsChanged;
		copy.videoChanged=videoChanged;
		copy.backgroundChanged=backgroundChanged;
		copy.stillImage=stillImage;
		copy.videoResolution=videoResolution;
		copy.graphicsResolution=graphicsResolution;
		copy.backgroundResolution=backgroundResolution;
		copy.keepResolution=keepResolution;
		copy.interlacedDisplay=interlacedDisplay;
		copy.aspectRatio=aspectRatio;
		return copy;
	}

	/**
	 * Compares all ten fields, including the changed flags, so a config read fresh from native
	 * differs from one marked as changed.
	 */
	public boolean equals(Object arg0) {
		if( !(arg0 instanceof BDJDeviceConfig))
		{
			return false;
		}
		BDJDeviceConfig candidate= (BDJDeviceConfig)arg0;
		return (candidate.graphicsChanged==graphicsChanged&&candidate.videoChanged==videoChanged&&candidate.backgroundChanged==backgroundChanged&&candidate.stillImage==stillImage&&candidate.videoResolution ==videoResolution&&candidate.graphicsResolution==graphicsResolution&&candidate.backgroundResolution==backgroundResolution&&candidate.keepResolution==keepResolution&&candidate.interlacedDisplay==interlacedDisplay&&candidate.aspectRatio==aspectRatio);
	}

	/**
	 * Booleans map true to 0 and false to 1; seven fields are folded in with the usual 17/37
	 * scheme.
	 */
	public int hashCode() {
		int result = 17;
		result = 37 * result + aspectRatio;
		result = 37 * result + (interlacedDisplay ? 0 : 1);
		result = 37 * result + (keepResolution ? 0 : 1);
		result = 37 * result + backgroundResolution;
		result = 37 * result + graphicsResolution;
		result = 37 * result + videoResolution;
		result = 37 * result + (stillImage ? 0 : 1);
		return result;
	}


	/**
	 * Only two kinds of setup pass: all three planes on the same code, or video 1 and background 1
	 * with graphics 6. For example 2/2/2 passes, and 1/1/2 fails. Aspect ratio must be one of the
	 * two constants.
	 */
	public boolean isValidConfiguration() 
	{
		boolean valid=false; 
		//if messed up with aspect ratio
		if(aspectRatio!=ASPECT_16_9&&aspectRatio!=ASPECT_4_3)
			return valid;

		if(!isValidResolution(graphicsResolution))
			return valid;
		if(!isValidResolution(backgroundResolution))
			return valid;
		if(!isValidResolution(videoResolution))
			return valid;

		// video cannot be 960x540
		if(videoResolution == 6)
			return valid;

		// If video and background are using the same grade 
		if((videoResolution == backgroundResolution) &&  (videoResolution == graphicsResolution))
			valid = true;
		// or 1920x1080 video and background with 960x540 graphics
		else if ((videoResolution==1) && (backgroundResolution==1) && (graphicsResolution==6))
			valid= true;
		return valid;
	}

	private boolean isValidResolution(int value)
	{
		// Accepts codes 1 to 6, the same set that getDimension maps.
		return (value == 3   || value == 5 || 
				value == 4 || value == 6 ||
				value == 2 || value == 1);
	}

	public boolean isBackgroundChanged() {
		return backgroundChanged;
	}

	public void setBackgroundChanged(boolean backgroundChanged) {
		this.backgroundChanged = backgroundChanged;
	}

	public boolean isGraphicsChanged() {
		return graphicsChanged;
	}

	public void setGraphicsChanged(boolean graphicsChanged) {
		this.graphicsChanged = graphicsChanged;
	}

	public boolean isVideoChanged() {
		return videoChanged;
	}

	public void setVideoChanged(boolean videoChanged) {
		this.videoChanged = videoChanged;
	}

	public boolean isBackgroundStillImage()
	{
		return stillImage;
	}

	public void setBackgroundStillImage(boolean value)
	{
		stillImage=value;
	}
	
	public String toString()
	{
		// Aspect ratio and the changed flags are not printed.
		return new StringBuffer().append("bkgrnd=")
		.append(backgroundResolution)
		.append(", video=")
		.append(videoResolution)
		.append("graphics=")
		.append(graphicsResolution)
		.append(", keep=")
		.append(keepResolution)
		.append(", interlaced= ")
		.append(interlacedDisplay)
		.append(",  still=")
		.append(stillImage)
		.toString();		
	}

	//Reads native configuration settings into the structure
	synchronized native void nativeGetConfiguration();
	//Sets native graphics configuration
	synchronized native boolean nativeSetConfiguration();
	//Resets the configuration to the default
	public native void nativeReset();

	// Maps the internal format to its pixel size
	public static Dimension getDimension(int format)
	{
		// Codes 3 and 5 both give 720x480, and any unknown code falls back to 1920x1080 instead of
		// failing.
		Dimension value=null;

		switch (format)
		{
		case 1:
			value = new Dimension(1920, 1080);
			break;
		case 2:
			value = new Dimension(1280, 720);
			break;
		case 3:
			value = new Dimension(720, 480);
			break;
		case 4:
			value = new Dimension(720, 576);
			break;
		case 5:
			value = new Dimension(720, 480);
			break;
		case 6:
			value = new Dimension(960, 540);
			break;
		default:
			value = new Dimension(1920, 1080);
		}
		return value;
	}

}
