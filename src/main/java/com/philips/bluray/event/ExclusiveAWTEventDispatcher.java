/*
 * Sends a user event to the focused scene as an AWT remote-control event. This happens only when
 * the first entry the store returned for the event is an exclusive AWT grab owned by the same
 * application as the scene. The UserEvent is rebuilt as an HRcEvent whose source is the focused
 * scene. It is then posted on that scene's system event queue, so delivery happens later on the
 * AWT event thread, not in the caller.
 */
package com.philips.bluray.event;

import com.philips.bluray.graphics.HSceneFrame;
import com.philips.bluray.logger.Log;
import com.philips.bluray.ui.HSceneImpl;
import com.philips.util.listener.Dispatcher;
import com.philips.util.listener.ListenerAdapter;

import java.awt.AWTEvent;
import java.awt.Component;
import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;

import org.dvb.application.AppID;
import org.dvb.event.UserEvent;
import org.havi.ui.HScene;
import org.havi.ui.event.HRcEvent;

public class ExclusiveAWTEventDispatcher implements Dispatcher {

    private final String ENTNAME = getClass().getName();

    public void cleanup() {}

    /**
     * Returns null when no scene has focus, and the dispatchers then treat the event as not
     * handled. Type, time, modifiers, code and character are copied over.
     */
    protected EventObject retargetEvent(final EventObject oldEvent) {
        final HScene scene = HSceneFrame.getFocussedScene();
        if (scene == null) {
            return null;
        }
        final UserEvent userEv = (UserEvent) oldEvent;
        return new HRcEvent(scene, userEv.getType(), userEv.getWhen(), userEv.getModifiers(), userEv.getCode(),
                userEv.getKeyChar());
    }

    /**
     * Matches by AppID equality. A null AppID on either side, as for proxies built without one,
     * never matches. The source must be an HSceneImpl.
     */
    protected boolean isAcceptable(final EventObject event, final EventListener l) {
        final UserEventListenerProxy proxy = (UserEventListenerProxy) l;

        final AppID sceneAppID = ((HSceneImpl) event.getSource()).getAppID();
        final AppID proxyAppID = proxy.getAppID();

        if (sceneAppID != null && proxyAppID != null && sceneAppID.equals(proxyAppID)) {
            return true;
        } else {
            return false;
        }
    }

    protected void transmitEvent(final EventObject event) {
        ((Component) event.getSource()).getToolkit().getSystemEventQueue()
                .postEvent((AWTEvent) event);
    }

    public boolean dispatch(final Collection l, final EventObject e, final ListenerAdapter a) {
        if (l == null || l.isEmpty()) {
            return false;
        }
        final Iterator i = l.iterator();
        // Only the first entry decides; the rest of the collection is ignored.
        final UserEventListenerProxy clientListener = (UserEventListenerProxy) i.next();

        if (!clientListener.isExclusive() || !clientListener.isAWT()) {
            return false;
        }

        final EventObject event = retargetEvent(e);
        if (event == null) {
            return false;
        }

        if (!isAcceptable(event, clientListener)) {
            return false;
        }

        Log.debug(ENTNAME, "dispatch(event=" + e + ")");
        transmitEvent(event);
        // True stops NativeUserEventHandler from offering the event to its remaining dispatchers.
        return true;
    }
}
