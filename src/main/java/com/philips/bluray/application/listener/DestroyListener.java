/*
 * Callback that receives an ApplicationDestroyedEvent whenever DestroyListenerManager.destroy
 * dispatches one.
 */
package com.philips.bluray.application.listener;

import java.util.EventListener;

public interface DestroyListener extends EventListener {

    void destroy(ApplicationDestroyedEvent event);
}
