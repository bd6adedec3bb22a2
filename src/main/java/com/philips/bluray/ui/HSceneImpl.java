/*
 * HScene that stores the AppID passed at construction and returns it unchanged from getAppID.
 */
package com.philips.bluray.ui;

import org.dvb.application.AppID;
import org.havi.ui.HScene;

public class HSceneImpl extends HScene {

    private AppID appId = null;

    public HSceneImpl(AppID appId) {
        super();
        this.appId = appId;
    }

    public AppID getAppID() {
        return appId;
    }
}
