/*
 * Posts a user event to the focused HAVi scene as an AWT event when that scene has registered the
 * event's key code. Unlike its parent, it needs no exclusive AWT grab. It reuses the parent's
 * retargeting and its posting onto the scene's event queue.
 */
package com.philips.bluray.event;

import com.philips.bluray.logger.Log;
import com.philips.util.listener.Dispatcher;
import com.philips.util.listener.ListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.EventObject;

import org.havi.ui.HScene;

public class AWTEventDispatcher extends ExclusiveAWTEventDispatcher implements Dispatcher {

    private final String ENTNAME = getClass().getName();

    /**
     * Expects the retargeted event, whose source is an HScene and which is itself a KeyEvent. A
     * scene with no key-event set accepts nothing.
     */
    protected boolean isAcceptable(EventObject event) {
        HScene hScene = (HScene) event.getSource();

        if (hScene.getKeyEvents() == null) {
            return false;
        }
        int[] eventCodes = hScene.getKeyEvents().getKeyEvents();
        for (int x = 0; x < eventCodes.length; x++) {
            if (eventCodes[x] == ((KeyEvent) event).getKeyCode()) {
                return true;
            }
        }
        return false;
    }

    public boolean dispatch(Collection l, EventObject ev, ListenerAdapter a) {

        EventObject event = retargetEvent(ev);

        if (event == null) {
            return false;
        }

        if (isAcceptable(event)) {
            Log.debug(ENTNAME, "dispatch(event=" + ev + ")");
            transmitEvent(event);
        }
        // Always returns false, even after posting, so later dispatchers in the chain still see
        // the event.
        return false;
    }
}
