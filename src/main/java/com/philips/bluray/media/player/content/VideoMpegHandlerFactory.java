/*
 * Builds MPEG video handlers by wiring a fresh clock, control factory, listener managers, resource
 * client, player context and native event listener around one native handler owned by the factory.
 * newHandler creates the context first and the handler second. Only afterwards does it give the
 * resource client and the context their player, so neither has it during construction. Unlike the
 * dripfeed factory, the native handler is a new NativeHandler per factory instance. The five
 * public getters return the shared managers for native rate, state, end-of-media, data-starved and
 * position events, each from its own factory.
 */
package com.philips.bluray.media.player.content;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.content.video.mpeg.DataStarvedListenerManagerFactory;
import com.philips.bluray.media.content.video.mpeg.EndOfMediaListenerManagerFactory;
import com.philips.bluray.media.content.video.mpeg.NativeHandler;
import com.philips.bluray.media.content.video.mpeg.NativeHandlerWrapper;
import com.philips.bluray.media.content.video.mpeg.PlayerRateListenerManagerFactory;
import com.philips.bluray.media.content.video.mpeg.PlayerStateListenerManagerFactory;
import com.philips.bluray.media.content.video.mpeg.PositionChangedListenerManagerFactory;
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

public class VideoMpegHandlerFactory
{
    private final String  ENTNAME = getClass().getName();

    /**
     * Casts every listener to ControllerListener and every event to ControllerEvent, so both
     * managers built from it accept only controller listeners.
     */
    private final ListenerAdapter CONTROLLER_UPDATE_LISTENER_ADAPTER = new ListenerAdapter(){
        public void transmitEvent(EventListener listener, EventObject event){
            ((ControllerListener) listener).controllerUpdate((ControllerEvent) event);
        }
    };

    private final NativeHandlerWrapper nativeHandler = new NativeHandler();

    /**
     * Replaceable through setInstance, which changes only what later getInstance calls return.
     */
    private static VideoMpegHandlerFactory instance = new VideoMpegHandlerFactory();

    protected VideoMpegHandlerFactory() {
    }

    public static VideoMpegHandlerFactory getInstance() {
        return instance;
    }

    /**
     * Each call returns a new manager, giving every handler its own public listener list; the
     * internal list below is likewise new per call.
     */
    protected ListenerManager getControllerUpdateListenerManager() {
        return new CleanListenerManager(CONTROLLER_UPDATE_LISTENER_ADAPTER);
    }

    protected ListenerManager getInternalControllerUpdateListenerManager() {
        return new PlainListenerManager(CONTROLLER_UPDATE_LISTENER_ADAPTER);
    }

    public ListenerManager getPlayerRateListenerManager(){
        return PlayerRateListenerManagerFactory.getInstance().getListenerManager();
    }
    public ListenerManager getPlayerStateListenerManager(){
        return PlayerStateListenerManagerFactory.getInstance().getListenerManager();
    }
    public ListenerManager getEndOfMediaListenerManager(){
        return EndOfMediaListenerManagerFactory.getInstance().getListenerManager();
    }
    public ListenerManager getDataStarvedListenerManager(){
        return DataStarvedListenerManagerFactory.getInstance().getListenerManager();
    }
    public ListenerManager getPositionChangedListenerManager(){
        return PositionChangedListenerManagerFactory.getInstance().getListenerManager();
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
        // The resource client is made with the listener manager before any player exists;
        // setPlayer below completes it.
        VideoMpegResourceClient resourceClient = new VideoMpegResourceClient(listenerManager);

        VideoMpegPlayerContext context = new VideoMpegPlayerContext(
                getNativeHandler(),
                clock,
                controlFactory,
                listenerManager,
                resourceClient);

        VideoMpegHandler player = new VideoMpegHandler(
                context,
                clock,
                controlFactory,
                listenerManager,
                new VideoMpegNativeEventListener(context));

        resourceClient.setPlayer(player);
        context.setPlayer(player);

        Log.debug(ENTNAME, new StringBuffer().append("created new ").append(player).toString());
        return player;
    }

    public static void setInstance(VideoMpegHandlerFactory instance) {
        VideoMpegHandlerFactory.instance = instance;
    }
}
