package com.philips.bluray.graphics;

import com.philips.bluray.logger.Log;

import org.dvb.application.AppProxy;
import org.dvb.application.AppStateChangeEvent;
import org.dvb.application.AppStateChangeEventListener;
import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;

/**
 * Disposes an application's scene when the application is destroyed, so the scene leaves the
 * HSceneFrame and a restarted application with the same AppID gets a new scene. HSceneFactory
 * registers one per scene on the application's AppProxy.
 */
public class HSceneCleanup implements AppStateChangeEventListener {

    private static final String ENTNAME = "com.philips.bluray.graphics.HSceneCleanup";

    private final HScene scene;

    public HSceneCleanup(HScene scene) {
        this.scene = scene;
    }

    /**
     * Acts on a successful change to DESTROYED and then unregisters itself.
     */
    public void stateChange(AppStateChangeEvent evt) {
        if (evt.getToState() == AppProxy.DESTROYED && !evt.hasFailed()) {
            Log.debug(ENTNAME, "disposing scene of destroyed application " + evt.getAppID());
            HSceneFactory.getInstance().dispose(scene);
            if (evt.getSource() instanceof AppProxy) {
                ((AppProxy) evt.getSource()).removeAppStateChangeEventListener(this);
            }
        }
    }
}
