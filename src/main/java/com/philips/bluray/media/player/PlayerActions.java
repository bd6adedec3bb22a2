/*
 * Operations a player state machine invokes on its player: state transitions and queries, a
 * perform…Task for each requested operation with a matching perform…CompleteTask, and rate and
 * position change steps. The STOP_ and CLOSE_ constants are the reason codes passed to
 * performStopTask and performCloseTask.
 */
package com.philips.bluray.media.player;

import com.philips.bluray.media.player.state.State;

public interface PlayerActions {

	/**
	 * Reason codes for performStopTask, values 0 to 6.
	 */
	public static final int STOP_UNKNOWN  = 0;
	public static final int STOP_BY_REQUEST = 1;
	public static final int STOP_CANCEL_SYNCSTART = 2;
	public static final int STOP_TIME_REACHED = 3;
	public static final int STOP_PCE_ERROR = 4;
	public static final int STOP_END_OF_MEDIA = 5;
	public static final int STOP_DATA_STARVED = 6;
	
	/**
	 * Reason codes for performCloseTask. Their values overlap the STOP_ codes, so a code's meaning
	 * depends on which method receives it.
	 */
	public static final int CLOSE_UNKNOWN = 0;
	public static final int CLOSE_STOP_PCE = 1;
	public static final int CLOSE_RELEASE_PCE = 2;
	public static final int CLOSE_RELEASE_PLAYBACK_RIGHTS = 3;
	public static final int CLOSE_SHUTDOWN = 4;

	/**
	 * Receives both the state being entered and the state the player is ultimately heading for.
	 */
	void transition(State newState, State targetState);
	State getTargetState();
	int getStateCode();

	boolean isClockPaused();

	void performRealizeTask();
	void performPrefetchTask();
	boolean performStartTask();
	void performSyncStartTask();
	void performPauseTask();
	void performUnpauseTask();
	void performStopTask(int type);
	void performDeallocateTask();
	void performUnrealizeTask();
	void performCloseTask(int type);

	void performDeallocateCompleteTask();
	void performPrefetchCompleteTask();
	void performRealizeCompleteTask();
	void performStopCompleteTask();
	void performStartCompleteTask();
	void performPauseCompleteTask();
	void performUnpauseCompleteTask();
	void performUnrealizeCompleteTask();

	void performRateChangeTask();
	void performRateChangedTask();

	void performPositionChangeTask();
	void performPositionChangedTask();
}
