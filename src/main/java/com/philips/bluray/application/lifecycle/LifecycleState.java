package com.philips.bluray.application.lifecycle;

/**
 * Additional lifecycle states. Can be used as informative result codes.
 */
public class LifecycleState {
	/** idle */
	public static final int IDLE = 0;
	/** starting */
	public static final int STARTING = 1;
	/** changing */
	public static final int CHANGING = 2;
	/** playing */
	public static final int PLAYING = 3;
	/** stopping */
	public static final int STOPPING = 4;
	/** destroyed */
	public static final int DESTROYED = 5;
	/** The movie is being prepared. */
	public static final int PREPARING = 12;
	/** The movie is prepared. */
	public static final int PREPARED = 13;
	/**
	 * Stopping the title bound application prior to removal of the application
	 * tree.
	 */
	public static final int STOPPING_TITLE_BOUND = 20;
	/** Starting a new title. */
	public static final int STARTING_TITLE = 22;
	/** Changing title. */
	public static final int CHANGING_TITLE = 23;
	/** Stopped title bound application. */
	public static final int STOPPED_TITLE_BOUND = 24;
	/** Finished the title bound application cleanup. */
	public static final int FINISHED_CLEANUP = 25;
	/** Stopping the movie application and disposing the content manager. */
	public static final int STOPPED_DISPOSED = 26;
	/** Stopping the disc bound application prior to removal of the disc. */
	public static final int STOPPING_DISC_BOUND = 27;
	/** Stopped disc bound application. */
	public static final int STOPPED_DISC_BOUND = 28;

	/**
	 * Returns a printable name for a given state
	 */
	static String getName(int state) {
		// Only IDLE to STOPPING and PREPARED have names here. Every other code, including
		// DESTROYED, PREPARING and all codes from 20 upward, maps to "other state", so log output
		// cannot tell those states apart.
		String s;
		switch (state) {
		case IDLE:
			s = "IDLE";
			break;
		case STARTING:
			s = "STARTING";
			break;
		case CHANGING:
			s = "CHANGING";
			break;
		case PLAYING:
			s = "PLAYING";
			break;
		case STOPPING:
			s = "STOPPING";
			break;
		case PREPARED:
			s = "PREPARED";
			break;
		default:
			s = "other state";
			break;
		}
		return s;
	}

}
