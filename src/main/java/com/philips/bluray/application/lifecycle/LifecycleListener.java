package com.philips.bluray.application.lifecycle;

import java.util.EventListener;

/**
 * Told of the lifecycle state changes of BDJManager.
 */
public interface LifecycleListener extends EventListener {

    public void stateChange(LifecycleEvent event);
}
