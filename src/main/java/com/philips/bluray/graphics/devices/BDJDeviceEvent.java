/*
 * Event that carries a copy of the device setup as its source, plus an int telling where the
 * change came from (see the SRC_ constants).
 */
package com.philips.bluray.graphics.devices;

import java.util.EventObject;

public class BDJDeviceEvent extends EventObject 
{
	public		static	final	int SRC_HAVI=1;
	public		static	final	int SRC_BDJ_INIT=2;
	public		static	final	int SRC_PCE=3;

	private		int src;

	public BDJDeviceEvent(BDJDeviceConfig source, int src)
	{
		super(source);
		this.src=src;
	}

	public BDJDeviceConfig getConfig() {
		return (BDJDeviceConfig)source;
	}

	public int	getSrc()
	{
		return src;
	}
}
