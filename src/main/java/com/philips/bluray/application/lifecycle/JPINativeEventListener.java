package com.philips.bluray.application.lifecycle;

import java.util.EventListener;

/**
 * Receives the lifecycle commands of the host.
 */
public interface JPINativeEventListener extends EventListener {

    public void jpiCommand(JPINativeEvent event);
}
