package org.dvb.application;

/**
 * Controls the lifecycle of an application and reports its state. The state values are those
 * the platform's application state machine uses.
 */
public interface AppProxy {
	public static final int STARTED = 0;
	public static final int DESTROYED = 1;
	public static final int NOT_LOADED = 2;
	public static final int PAUSED = 3;

	public int getState();

	public void start();

	public void start(String[] args);

	public void stop(boolean forced);

	public void pause();

	public void resume();

	public void addAppStateChangeEventListener(AppStateChangeEventListener listener);

	public void removeAppStateChangeEventListener(AppStateChangeEventListener listener);
}
