/*
 * Lazily created singleton that reports fixed display capabilities: matte and image scaling are
 * off, and video mixing is always on.
 */
package com.philips.bluray.graphics.devices;

public class BDJDeviceFeatures {
	private static BDJDeviceFeatures instance;
	private static final boolean matteSupport = false;
	private static final boolean scalingSupport = false;
	
	public static synchronized BDJDeviceFeatures getInstance() {
		if (instance == null) {
			instance = new BDJDeviceFeatures();
		}

		return instance;
	}
	
	BDJDeviceFeatures() {
	}
	
	public boolean isMatteSupportAvailable() {
		return matteSupport;
	}

	public boolean isImageScalingSupportAvailable() {
		return scalingSupport;
	}
	

	public boolean isVideoMixingAvailable() {
		return true;
	}
}
