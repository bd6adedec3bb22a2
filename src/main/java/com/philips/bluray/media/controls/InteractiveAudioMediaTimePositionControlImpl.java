/*
 * Exposes a player's media time through the DAVIC MediaTimePositionControl interface. It keeps no
 * state: both setting and reading go straight to the Handler, and each call returns the
 * controller's result unchanged.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import javax.media.Time;

import org.davic.media.MediaTimePositionControl;

public class InteractiveAudioMediaTimePositionControlImpl extends GenericControl implements MediaTimePositionControl  {

	public InteractiveAudioMediaTimePositionControlImpl(Handler controller)
	{
		super(controller);
	}
	
    public Time setMediaTimePosition(Time time) {
    	return getController().setMediaTimePosition(time);
    }

    public Time getMediaTimePosition() {
    	return getController().getMediaTime();
    }
    
}
