/*
 * Callback that BDJDeviceManager invokes with each device-change event.
 */
package com.philips.bluray.graphics.devices;

import java.util.EventListener;

public interface BDJDeviceListener extends EventListener {
	public void deviceChanged(BDJDeviceEvent event);
}
