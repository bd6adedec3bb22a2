package com.philips.bluray.media.player.content;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.content.audio.pcm.InteractiveAudioEndOfMediaListenerManagerFactory;
import com.philips.bluray.media.content.audio.pcm.InteractiveAudioPlayerRateListenerManagerFactory;
import com.philips.bluray.media.content.audio.pcm.InteractiveAudioPlayerStateListenerManagerFactory;
import com.philips.bluray.media.content.audio.pcm.InteractiveAudioPositionChangedListenerManagerFactory;
import com.philips.bluray.media.content.audio.pcm.NativeHandler;
import com.philips.bluray.media.content.audio.pcm.NativeHandlerWrapper;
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

/**
 * <code>AudioPcmHandler</code> factory.
 * 
 */
public class AudioPcmHandlerFactory {
	/** class name */
	private final String ENTNAME = this.getClass().getName();

	/** 'controller update' <code>ListenerAdapter</code> instance */
	private final ListenerAdapter CONTROLLER_UPDATE_LISTENER_ADAPTER = new ListenerAdapter() {
		// Every event goes to its listener as a ControllerListener. A listener or event of another
		// type throws ClassCastException.
		public void transmitEvent(EventListener listener, EventObject event) {
			((ControllerListener) listener).controllerUpdate((ControllerEvent) event);
		}
	};

	/** <code>NativeHandler</code> instance */
	private final NativeHandlerWrapper nativeHandler = new NativeHandler();

	/** <code>AudioPcmHandlerFactory</code> singleton instance */
	private static AudioPcmHandlerFactory instance = new AudioPcmHandlerFactory();

	/**
	 * Protected constructor.
	 */
	protected AudioPcmHandlerFactory() {
	}

	/**
	 * Returns the <code>AudioPcmHandlerFactory</code> singleton instance.
	 * 
	 * @return the <code>AudioPcmHandlerFactory</code> singleton instance
	 */
	public static AudioPcmHandlerFactory getInstance() {
		// The singleton is created when the class loads. It can be swapped with setInstance.
		return instance;
	}

	/**
	 * Returns the 'Controller update' <code>ListenerManager</code> instance
	 * configured for this platform.
	 * 
	 * @return the configured instance
	 */
	protected ListenerManager getControllerUpdateListenerManager() {
		// Each call builds a new manager, so every handler gets its own controller listeners. This
		// one and the internal one share the same adapter.
		return new CleanListenerManager(CONTROLLER_UPDATE_LISTENER_ADAPTER);
	}

	/**
	 * Returns the internal 'Controller update' <code>ListenerManager</code>
	 * instance configured for this platform.
	 * 
	 * @return the configured instance
	 */
	protected ListenerManager getInternalControllerUpdateListenerManager() {
		return new PlainListenerManager(CONTROLLER_UPDATE_LISTENER_ADAPTER);
	}

	/**
	 * Returns the 'player rate' <code>ListenerManager</code> instance
	 * configured for this platform.
	 * 
	 * @return the configured instance
	 */
	public ListenerManager getPlayerRateListenerManager() {
		// Unlike the controller update managers, this manager and the three below come from the
		// interactive audio factory singletons instead of being created here.
		return InteractiveAudioPlayerRateListenerManagerFactory.getInstance()
				.getListenerManager();
	}

	/**
	 * Returns the 'player state' <code>ListenerManager</code> instance
	 * configured for this platform.
	 * 
	 * @return the configured instance
	 */
	public ListenerManager getPlayerStateListenerManager() {
		return InteractiveAudioPlayerStateListenerManagerFactory.getInstance()
				.getListenerManager();
	}

	/**
	 * Returns the 'end of media' <code>ListenerManager</code> instance
	 * configured for this platform.
	 * 
	 * @return the configured instance
	 */
	public ListenerManager getEndOfMediaListenerManager() {
		return InteractiveAudioEndOfMediaListenerManagerFactory.getInstance()
				.getListenerManager();
	}

	/**
	 * Returns the 'position changed' <code>ListenerManager</code> instance
	 * configured for this platform.
	 * 
	 * @return the configured instance
	 */
	public ListenerManager getPositionChangedListenerManager() {
		return InteractiveAudioPositionChangedListenerManagerFactory.getInstance()
				.getListenerManager();
	}

	/**
	 * Returns the <code>NativeHandler</code> instance configured for this
	 * platform.
	 * 
	 * @return the configured instance
	 */
	protected NativeHandlerWrapper getNativeHandler() {
		// Every context this factory creates receives the same NativeHandler.
		return nativeHandler;
	}

	/**
	 * Creates a new <code>AudioPcmHandler</code> instance.
	 * 
	 * @return the new <code>AudioPcmHandler</code> instance.
	 */
	public Handler newHandler() {
		// The clock, control factory and listener managers go to both the context and the handler,
		// so both act on the same objects.
		SimpleClock clock = new SimpleClock();

		ControlFactory controlFactory = new ControlFactory();

		ListenerManager controllerUpdateListenerManager = getControllerUpdateListenerManager();
		ListenerManager internalControllerUpdateListenerManager = getInternalControllerUpdateListenerManager();
		PlayerListenerManager listenerManager = new PlayerListenerManager(controllerUpdateListenerManager,
				internalControllerUpdateListenerManager);

		AudioPcmPlayerContext context = new AudioPcmPlayerContext(getNativeHandler(),
				clock,
				controlFactory,
				listenerManager);
		// The native event listener is given the context, not the handler, because it filters
		// events by the context's player id.
		AudioPcmHandler handler = new AudioPcmHandler(context,
				clock,
				controlFactory,
				listenerManager,
				new AudioPcmNativeEventListener(context));

		// This closes the link back from context to handler. The context posts its events and
		// requests playback rights with this player.
		context.setPlayer(handler);

		Log.debug(ENTNAME, "created new " + handler);

		return handler;
	}

	/**
	 * Sets the <code>AudioPcmHandlerFactory</code> instance.
	 * 
	 * @param instance
	 *            the <code>AudioPcmHandlerFactory</code> instance to set
	 */
	public static void setInstance(AudioPcmHandlerFactory instance) {
		// The constructor is protected, so a subclass passed here can override the protected
		// listener manager and native handler getters.
		AudioPcmHandlerFactory.instance = instance;
	}
}
