/*
 * Keeps the current device setup as a singleton and mediates changes to it. Each set*Configuration
 * call clones the stored setup, applies the request, and moves the dependent planes to match. The
 * result is checked with isValidConfiguration before the matching native setter is called. A
 * caller gets back a clone of the stored setup. That stored setup is replaced only by
 * readConfiguration (after getInstance pushes a setup) or by processConfigurationChange, which
 * native code calls. That method compares the new native setup with the stored one, records which
 * planes changed, resizes the scene frame when graphics changed, and sends one event to the single
 * registered listener.
 */
package com.philips.bluray.graphics.devices;

import com.philips.bluray.graphics.HSceneFrame;
import com.philips.bluray.ui.DeviceConfigrationsHelper;
import com.philips.util.listener.ListenerAdapter;

import java.awt.Color;
import java.awt.Frame;
import java.util.EventListener;
import java.util.EventObject;

public class BDJDeviceManager implements ListenerAdapter
{
	/**
	 * Callers only ever receive clones, so outside code cannot alter this object.
	 */
	private	BDJDeviceConfig currentConfiguration=null;
	private	static	BDJDeviceManager	instance=null;
	/**
	 * Results of the last comparison made in processConfigurationChange.
	 */
	private	boolean	graphicsChanged=false;
	private	boolean	videoChanged=false;
	private	boolean	backgroundChanged=false;

	/**
	 * Holds a single listener; adding another replaces it.
	 */
	private BDJDeviceListener haviListener = null;

	public static native void processVideoChange(int operation, int videoFormat);

	private BDJDeviceManager()
	{
		graphicsChanged=false;
		videoChanged=false;
		backgroundChanged=false;
		currentConfiguration=new BDJDeviceConfig();
	}

	/**
	 * Puts all three planes on the given format, except that 3 takes the SD code from the helper
	 * and 6 gives 1/1/6. Any other value throws. getInstance then pushes the setup and throws if
	 * native rejects it.
	 */
	public static void setUpInitialConfiguration(int videoFormat)
	{
		BDJDeviceConfig newConfig=null;
		//Create the initial values
		newConfig=new BDJDeviceConfig();

		switch(videoFormat)
		{
		case 1:
			newConfig.setBackgroundResolution(1);
			newConfig.setVideoResolution(1);
			newConfig.setGraphicsResolution(1);
			break;
		case 2:
			newConfig.setBackgroundResolution(2);
			newConfig.setVideoResolution(2);
			newConfig.setGraphicsResolution(2);
			break;
		case 3:
			int res = DeviceConfigrationsHelper.getDeviceConfigurationsSDResolution();
			newConfig.setBackgroundResolution(res);
			newConfig.setVideoResolution(res);
			newConfig.setGraphicsResolution(res);
			break;
		case 4:
			newConfig.setBackgroundResolution(4);
			newConfig.setVideoResolution(4);
			newConfig.setGraphicsResolution(4);
			break;
		case 5:
			newConfig.setBackgroundResolution(5);
			newConfig.setVideoResolution(5);
			newConfig.setGraphicsResolution(5);
			break;
		case 6:
			// 1920x1080 video and background with 960x540 graphics
			newConfig.setBackgroundResolution(1);
			newConfig.setVideoResolution(1);
			newConfig.setGraphicsResolution(6);
			break;
		default:
			throw new IllegalArgumentException();
		}
		getInstance(newConfig);
	}

	// Returns new instance if not created
	// If not able to set config throws invalid config
	public static synchronized BDJDeviceManager getInstance(BDJDeviceConfig newConfig) throws IllegalArgumentException
	{
		boolean status=false;
		//Create the initial values
		if(instance==null)
		{
			instance=new BDJDeviceManager();
		}
		status=newConfig.nativeSetConfiguration();
		if(status)	
		{
			instance.readConfiguration();
		}
		else
		{
			throw new IllegalArgumentException("invalid configuration");
		}

		return instance;
	}

	// Returns current instance or creates a default one
	public static synchronized BDJDeviceManager getInstance()
	{
		if(instance==null)
			instance=BDJDeviceManager.getInstance(new BDJDeviceConfig());

		return instance;
	}

	// Sets the configuration for background if possible
	public BDJDeviceConfig setBackgroundConfiguration(int resolution, boolean interlaced, boolean stillImage)
	{
		try
		{
			BDJDeviceConfig co=(BDJDeviceConfig)currentConfiguration.clone();
			co.setBackgroundResolution(resolution);
			co.setInterlacedDisplay(interlaced);
			co.setBackgroundStillImage(stillImage);
			// unless the resolution is kept, graphics and video planes
			// follow the requested resolution
			if(!co.isKeepResolution())
			{
				co.setGraphicsResolution(resolution);
				co.setVideoResolution(resolution);
			}
			if(co.isValidConfiguration())
				return setBackgroundDevice(resolution, interlaced, stillImage)?getActiveConfiguration():null;
			return null;
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}

	// Sets native configuration
	public BDJDeviceConfig setGraphicsConfiguration(int resolution, boolean interlaced)
	{
		try
		{
			BDJDeviceConfig co=(BDJDeviceConfig)currentConfiguration.clone();
			co.setGraphicsResolution(resolution);
			co.setInterlacedDisplay(interlaced);
			// unless the resolution is kept, background and video planes
			// follow the requested resolution
			if(!co.isKeepResolution()) 
				{
					
				// Graphics 6 is allowed only with video and background at 1, so those planes go to
				// 1 and not to 6.
				if(resolution==6)
				{
					co.setBackgroundResolution(1);
					co.setVideoResolution(1);					
				}
				else
				{
					co.setBackgroundResolution(resolution);
					co.setVideoResolution(resolution);
				}
			}				
			if(co.isValidConfiguration())
				return setGraphicsDevice(resolution,interlaced)?getActiveConfiguration():null;
			return null;
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}

	// Sets native configuration
	public BDJDeviceConfig setVideoConfiguration(int resolution, boolean interlaced, boolean keep)
	{
		try
		{
			BDJDeviceConfig co=(BDJDeviceConfig)currentConfiguration.clone();
			co.setVideoResolution(resolution);
			co.setInterlacedDisplay(interlaced);
			co.setKeepResolution(keep);
			// Background follows video even when keep is set.
			co.setBackgroundResolution(resolution);	
			
			
			// With video 1, graphics already on 6 is left alone, so stored 1/1/6 stays valid; any
			// other video code forces graphics to match.
			if(resolution==1)
			{
				//case background 1920, video 1920, graphics 540 don't change 
				if(co.getGraphicsResolution()!=6)
					co.setGraphicsResolution(resolution);
			}
			else
			{
				co.setGraphicsResolution(resolution);
				
			}	
			

			if(co.isValidConfiguration())
				return setVideoDevice(resolution,interlaced,keep)?getActiveConfiguration():null;
			return null;
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}

	// Native methods which sets to the media device
	boolean setVideoDevice(int resolution, boolean interlaced, boolean keep)
	{
		return nativeSetVideoDevice(resolution, interlaced, keep);
	}
	boolean setGraphicsDevice(int resolution, boolean interlaced)
	{
		return nativeSetGraphicsDevice(resolution, interlaced);
	}

	boolean setBackgroundDevice(int resolution, boolean interlaced, boolean stillImage)
	{
		return nativeSetBackgroundDevice(resolution, interlaced, stillImage);
	}

	private synchronized static native boolean nativeSetBackgroundDevice(int resolution, boolean interlaced, boolean stillImage);
	private synchronized static native boolean nativeSetGraphicsDevice(int resolution, boolean interlaced);
	private synchronized static native boolean nativeSetVideoDevice(int resolution, boolean interlaced, boolean keep);

	private void readConfiguration()
	{
		// A fresh object, so the changed flags in the stored setup start out false.
		BDJDeviceConfig	nativeConfig=new BDJDeviceConfig();

		nativeConfig.nativeGetConfiguration();
		currentConfiguration=nativeConfig;

	}

	// Gets called from native code when a media device configuration changes
	// occur
	static void processConfigurationChange(int schema)
	{
		BDJDeviceManager instance=BDJDeviceManager.getInstance();
		//Get the new configuation from the native code
		BDJDeviceConfig nativeConfig = new BDJDeviceConfig();
		nativeConfig.nativeGetConfiguration();		

		//Check if change has occored in any of the devices
		instance.videoChanged=instance.hasVideoChanged(nativeConfig,instance.currentConfiguration);
		instance.graphicsChanged=instance.hasGraphicsChanged(nativeConfig,instance.currentConfiguration);
		instance.backgroundChanged=instance.hasBackgroundChanged(nativeConfig,instance.currentConfiguration);

		//Now save the new configuraton
		try {
			instance.currentConfiguration=(BDJDeviceConfig)nativeConfig.clone();
		} catch (CloneNotSupportedException e) 
		{
		}			

		instance.currentConfiguration.setVideoChanged(instance.videoChanged);
		instance.currentConfiguration.setGraphicsChanged(instance.graphicsChanged);
		instance.currentConfiguration.setBackgroundChanged(instance.backgroundChanged);

		if (instance.graphicsChanged){
			// The frame is hidden, resized to the new graphics pixel size and shown again; a null
			// frame is skipped.
			Frame frame=HSceneFrame.getInstance();

			if(frame != null)
			{
				frame.setVisible(false);
				frame.setSize(BDJDeviceConfig.getDimension(instance.currentConfiguration.getGraphicsResolution()));
				frame.setVisible(true);
				frame.repaint();
			}
		}

		//Inform the Java HAVI DeviceManager if needed
		if(instance.backgroundChanged||instance.videoChanged||instance.graphicsChanged)
			instance.deviceChangedEvent(schema);
	}

	public BDJDeviceConfig getActiveConfiguration()
	{
		try {
			return (BDJDeviceConfig) currentConfiguration.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	private boolean hasVideoChanged(BDJDeviceConfig newConfig,BDJDeviceConfig oldConfig)
	{
		// Interlacing and aspect ratio feed all three checks, so changing either marks every plane
		// as changed.
		return newConfig.getVideoResolution()!=oldConfig.getVideoResolution()||newConfig.isKeepResolution()!=oldConfig.isKeepResolution()||hasScreenChanged(newConfig,oldConfig);
	}
	private boolean hasGraphicsChanged(BDJDeviceConfig newConfig,BDJDeviceConfig oldConfig)
	{
		return newConfig.getGraphicsResolution()!=oldConfig.getGraphicsResolution()||hasScreenChanged(newConfig,oldConfig);
	}	
	private boolean hasBackgroundChanged(BDJDeviceConfig newConfig,BDJDeviceConfig oldConfig)
	{
		return newConfig.getBackgroundResolution()!=oldConfig.getBackgroundResolution()||newConfig.isBackgroundStillImage()!=oldConfig.isBackgroundStillImage()||hasScreenChanged(newConfig,oldConfig);
	}
	// Interlacing and aspect ratio are shared by all planes.
	private boolean hasScreenChanged(BDJDeviceConfig newConfig,BDJDeviceConfig oldConfig)
	{
		return newConfig.isInterlacedDisplay()!=oldConfig.isInterlacedDisplay()||newConfig.getAspectRatio()!=oldConfig.getAspectRatio();
	}

	private void deviceChangedEvent(int src)
	{
		BDJDeviceEvent event;
		try
		{
			// The listener gets a copy, so changes it makes do not reach the stored setup.
			event=new BDJDeviceEvent((BDJDeviceConfig)currentConfiguration.clone(), src);
			if (haviListener != null) 
			{
				haviListener.deviceChanged(event);
			}
		} catch (CloneNotSupportedException e2) {
		}
	}

	public void addDeviceChangedListener(BDJDeviceListener listener) {
		this.haviListener = listener;
	}

	public void removeDeviceChangedListener(BDJDeviceListener listener) {
		// The argument is not compared; the single slot is cleared.
		this.haviListener = null;
	}

	public void transmitEvent(EventListener listener, EventObject e) {
		((BDJDeviceListener) listener).deviceChanged((BDJDeviceEvent) e);
	}	
	private static final native void	initIDs();	


	static {
		initIDs();
	}

	/**
	 * Reset the device manager: the background is set to transparent black.
	 */
	public void reset(){

		// Goes through BDJBackground.setColor, so nothing changes while secondary video is
		// present.
		BDJBackground.getInstance().setColor(new Color(0,0,0,0)); // transparent black
	}
}
