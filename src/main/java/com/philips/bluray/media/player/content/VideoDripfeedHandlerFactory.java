/*
 * Builds dripfeed video handlers. Each call to newHandler creates a fresh clock, control factory
 * and pair of controller-event listener managers, and shares them between a new
 * VideoDripfeedPlayerContext and a new VideoDripfeedHandler. It then points the context back at
 * its handler. The native handler is fetched once per factory instance from
 * NativeHandler.getInstance() and handed to every context this factory builds. One factory
 * instance is held statically and can be replaced, and the protected getters let a subclass supply
 * other listener managers or another native handler.
 */
package com.philips.bluray.media.player.content;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.content.video.dvb.mpeg.drip.NativeHandler;
import com.philips.bluray.media.content.video.dvb.mpeg.drip.NativeHandlerWrapper;
import com.philips.bluray.media.player.ControlFactory;
import com.philips.bluray.media.player.PlayerListenerManager;
import com.philips.bluray.media.player.SimpleClock;
import com.philips.bluray.media.support.player.Handler;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.util.EventListener;
import java.util.EventObject;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;

public class VideoDripfeedHandlerFactory
{
    private final String  ENTNAME = getClass().getName();

    /**
     * Adapter shared by both listener managers. It delivers each event by casting the listener to
     * ControllerListener and the event to ControllerEvent, so only controller listeners and events
     * may pass through them.
     */
    private final ListenerAdapter CONTROLLER_UPDATE_LISTENER_ADAPTER = new ListenerAdapter(){
        public void transmitEvent(EventListener listener, EventObject event){
            ((ControllerListener) listener).controllerUpdate((ControllerEvent) event);
        }
    };

    private final NativeHandlerWrapper nativeHandler = NativeHandler.getInstance();

    /**
     * Created eagerly when the class loads. Because getInstance returns whatever setInstance last
     * stored, replacing it changes only the factory seen by later callers, not handlers already
     * built.
     */
    private static VideoDripfeedHandlerFactory instance = new VideoDripfeedHandlerFactory();

    protected VideoDripfeedHandlerFactory() {
    }

    public static VideoDripfeedHandlerFactory getInstance() {
        return instance;
    }

    /**
     * Public listeners get a CleanListenerManager and internal ones a PlainListenerManager. Both
     * are built new on each call, so each handler gets its own lists.
     */
    protected ListenerManager getControllerUpdateListenerManager() {
        return new CleanListenerManager(CONTROLLER_UPDATE_LISTENER_ADAPTER);
    }

    protected ListenerManager getInternalControllerUpdateListenerManager() {
        return new PlainListenerManager(CONTROLLER_UPDATE_LISTENER_ADAPTER);
    }

    protected NativeHandlerWrapper getNativeHandler() {
        return nativeHandler;
    }

    public Handler newHandler() {
        SimpleClock clock = new SimpleClock();
        ControlFactory controlFactory = new ControlFactory();
        ListenerManager playerListenerManager = getControllerUpdateListenerManager();
        ListenerManager internalPlayerListenerManager = getInternalControllerUpdateListenerManager();
        PlayerListenerManager listenerManager = new PlayerListenerManager(playerListenerManager, internalPlayerListenerManager);

        VideoDripfeedPlayerContext context = new VideoDripfeedPlayerContext(
                getNativeHandler(),
                clock,
                controlFactory,
                listenerManager);

        VideoDripfeedHandler player = new VideoDripfeedHandler(
                context,
                clock,
                controlFactory,
                listenerManager);

        // The context is built before the handler exists, so this back-reference must be set
        // before the handler is returned and driven through its lifecycle.
        context.setPlayer(player);

        Log.debug(ENTNAME, new StringBuffer().append("created new ").append(player).toString());
        return player;
    }

    public static void setInstance(VideoDripfeedHandlerFactory instance) {
        VideoDripfeedHandlerFactory.instance = instance;
    }
}
